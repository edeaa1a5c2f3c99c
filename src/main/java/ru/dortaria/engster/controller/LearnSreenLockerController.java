/*
 * Shows a locked learning screen that asks the user to subscribe: the learned word count with the
 * word form matching that number, the subscription price, and an auth prompt that stays visible
 * until a phone is attached. Both buttons only forward to the parent's listener, found in
 * onAttach, with forPayment set to false. When the user is not subscribed, a layout adjustment is
 * scheduled through a timer and MyHandler, and unsubscribed repeats it for a screen first built
 * while subscribed. subscribeBtnClicked checks the user profile, then runs the subscription call
 * on a background AsyncTask, saves the subscribed flag and reports success to RootActivity.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.MyHandler;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.utils.UserController;

/**
 * Learn screen locker controller requires user to subscribe.
 * <p/>
 */

public class LearnSreenLockerController extends BaseController {

    /**
     * Resolved from the parent when attached; the button handlers call it without a null check.
     */
    private LearnSreenLockerControllerListener listener;
    /**
     * Subscription state read when the view was built; unsubscribed uses it to redo the layout
     * adjustment only if it was skipped at that time.
     */
    private boolean loadedSubscribed = false;
    /**
     * Set while a subscription request is running and cleared in onPostExecute, so repeated clicks
     * start only one request.
     */
    boolean subscribeRequestBlocked = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getParentAsListener(LearnSreenLockerControllerListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.learn_screen_locker_layout, container, false);
    }

    public void scrollBug() {
        // The adjustment runs about one millisecond later and is handed to MyHandler instead of
        // running on the timer's own thread, letting the views be measured first.
        java.util.Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MyHandler.defaultHandler().sendTaskMessage(new MyHandler.MyHandlerTask() {
                    @Override
                    public void performTask() {
                        _scrollBug();
                    }
                });
            }
        }, 1L);
    }

    public void _scrollBug(){
        if(getView() != null){
            ScrollView  contentSV = (ScrollView) getView().findViewById(R.id.lsllRootSV);
            LinearLayout contentLLV = (LinearLayout) getView().findViewById(R.id.lsllRootLLV);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLLV.getLayoutParams();

            // A quarter of the height by which the content exceeds the scroll view, moved from
            // bottom to top: content 800 tall in a 600 view gives 200, then 50, so a top margin of
            // 50 and a bottom margin of -50.
            int margin = contentLLV.getHeight() - contentSV.getHeight();
            margin /= 4;

            lp.setMargins(0, margin, 0, -margin);

            // Invalidating and requesting layout on both views makes the new margins take effect.
            contentSV.invalidate();
            contentSV.requestLayout();
            contentLLV.invalidate();
            contentLLV.requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView learnedWordsTV = (TextView) view.findViewById(R.id.lsllOloloTV);
        TextView priceTV = (TextView) view.findViewById(R.id.lsllPriceTV);
        TextView ifusTV = (TextView) view.findViewById(R.id.lsllIfusTV);
        Button subscribeBtn = (Button) view.findViewById(R.id.lsllSubscribeBtn);
        Button authBtn = (Button) view.findViewById(R.id.lsllAuthBtn);

        Typeface bookTF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf");

        learnedWordsTV.setTypeface(bookTF);
        priceTV.setTypeface(bookTF);
        ifusTV.setTypeface(bookTF);

        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubscribe(false);
            }
        });

        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubscribe(false);
            }
        });

        User user = UserController.getInstance().getUser();
        // Without a user the count is 0, and the text shows the word form for 0.
        int learnedVocabular = user == null ? 0 : user.vocabulary;

        // The format takes the count and the resource id chosen by wordsId, resolved to the
        // matching word form.
        String learnedWordsText = String.format(getString(R.string.llsOloloTextFormat),
                                         learnedVocabular,
                                         getString(wordsId(learnedVocabular)));


        learnedWordsTV.setText(Html.fromHtml(learnedWordsText));

        // The price comes from FlavorConfigs for this context, and both texts are parsed as HTML.
        String priceText = String.format(getString(R.string.llsPriceText), FlavorConfigs.getSubscriptionCost(getContext()));
        priceTV.setText( Html.fromHtml( priceText ) );

        // The layout adjustment is scheduled only for a missing or unsubscribed user.
        if (user == null || !user.isSubscribed) {
            scrollBug();
        }
        loadedSubscribed = user == null ? false : user.isSubscribed;
    }

    public void unsubscribed() {
          if (loadedSubscribed) {
              scrollBug();
          }
    }

    public void updateLearnedWordsText() {
        // Reads getView without a null check, so it must only be called while the view exists.
        TextView learnedWordsTV = (TextView) getView().findViewById(R.id.lsllOloloTV);
        User user = UserController.getInstance().getUser();

        int learnedVocabular = user == null ? 0 : user.vocabulary;

        String learnedWordsText = String.format(getActivity().getResources().getString(R.string.llsOloloTextFormat),
                learnedVocabular,
                getActivity().getResources().getString(wordsId(learnedVocabular)));

        learnedWordsTV.setText(Html.fromHtml(learnedWordsText));
    }

    public void updateAuth(){
        User user = UserController.getInstance().getUser();

        TextView ifusTV = (TextView) getView().findViewById(R.id.lsllIfusTV);
        Button authBtn = (Button) getView().findViewById(R.id.lsllAuthBtn);

        boolean isPhoneAttached = UserController.getInstance().isPhoneAttached();

        // The prompt and the auth button hide together once a phone is attached and show again
        // otherwise.
        ifusTV.setVisibility(isPhoneAttached ? View.GONE : View.VISIBLE);
        authBtn.setVisibility(isPhoneAttached ? View.GONE : View.VISIBLE);

    }

    /**
     * Picks a word form by the last one or two digits: 1, 21 and 101 give llsWord1, but 11 and 111
     * do not; 2, 23 and 104 give llsWord2, but 12 to 14 and 112 do not, because the remainder by
     * 100 equals the last digit plus 10; every other number gives llsWord100500.
     */
    public int wordsId(int number){
        if((number%10 == 1) && number%100 != 11) return R.string.llsWord1;
        if((number%10 > 1) && number%10 < 5 && number%100 != number%10 + 10) return R.string.llsWord2;
        return R.string.llsWord100500;

    }

    public void subscribeBtnClicked(Button btn){

        final RootActivity ra = (RootActivity) getActivity();
        User user = UserController.getInstance().getUser();

        boolean haveCurrentUser = user != null;
        boolean remoteIDSetted  = user != null && user.remote_id != -1;
        boolean phoneSetted     = user != null && user.phone != null && user.phone.length() != 0;

        // Without a user, a remote id other than -1 and a non-empty phone, the method returns and
        // no request is sent.
        if(!(haveCurrentUser && remoteIDSetted && phoneSetted)){
            SettingsTabController fragment = (SettingsTabController)ra.getFragment(BaseTabController.TabFragment.SETTINGS);
            return;
        }

        if (subscribeRequestBlocked == false) {

            subscribeRequestBlocked = true;

            AsyncTask<Void, Float, Boolean> task = new AsyncTask<Void, Float, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // A nonzero result from subscribe counts as failure, and the user record is
                    // left unchanged.
                    int error = AppManager.defaultManager().networkManager.subscribe(2);

                    if(error != 0){
                        return false;
                    }

                    // The user was found non-null before the task started, and is marked
                    // subscribed and saved on the background thread.
                    UserController.getInstance().getUser().isSubscribed = true;
                    UserController.getInstance().saveCurrentUser();

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    // Runs on the UI thread and unblocks further requests whatever the result;
                    // RootActivity is told only on success.
                    subscribeRequestBlocked = false;

                    if(result == true){
                        ra.subscribed(true);
                    }
                }
            };

            task.execute();

            // The click is tracked once the task starts; clicks ignored while a request runs are
            // not tracked.
            AppManager.defaultManager().analyticsManager.trackScreen(getString(R.string.ga_landing_subscribeClick));
        }
    }

    public void authBtnClicked(Button btn){
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No messages are handled here, and all of them report false.
        return false;
    }

    public interface LearnSreenLockerControllerListener {
        /**
         * The buttons on this screen always pass false.
         */
        void onSubscribe(boolean forPayment);
    }
}
