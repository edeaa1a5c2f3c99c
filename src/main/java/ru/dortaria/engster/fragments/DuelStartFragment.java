/*
 * Runs one round of a word duel. The screen shows a word or picture prompt, four shuffled answer
 * buttons, both players' avatars and scores, and a vertical score bar for each player.
 * onViewCreated reads the arguments packed by newInstance and builds the screen. Intro views then
 * pop in one after another through animateViews, and animateShowQuestion fades the question in and
 * starts a one-second Timer. The timer task passes each remaining second to timerHandler on the
 * main thread, and timerTextView's tag holds that count between ticks. A button click sends the
 * answer over WebSocketManager, while updateQuestion applies server status, moves the score bars
 * and, once both players have answered, reveals the correct option and stops the countdown.
 */
package ru.dortaria.engster.fragments;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.WebSocketManager;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.DuelQuestion;
import ru.dortaria.engster.network.models.ws.WsAnswer;
import ru.dortaria.engster.network.models.ws.WsPayloadStatusIn;
import ru.dortaria.engster.utils.DuelUtils;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.Utils;
import ru.dortaria.engster.utils.ViewUtils;

/**
 * Fragment for a single duel round; a new instance is expected per round, since the countdown
 * Timer, its task and the progress flags are per-instance and are not reset.
 */
public class DuelStartFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onViewCreated; both sides must use the
     * same key for each value.
     */
    public static final String PARAM_USER_PROFILE = "user_profile";
    public static final String PARAM_OPPONENT_PROFILE = "opponent_profile";
    public static final String PARAM_QUESTION = "duel_question";
    public static final String PARAM_DUEL_ID = "duel_id";
    public static final String PARAM_ROUND = "round";
    public static final String PARAM_USER_SCORE = "user_score";
    public static final String PARAM_OPPONENT_SCORE = "opponent_score";

    private TextView questionWordLabel;
    private TextView questionWordView;
    private ImageView questionImageView;
    private ProgressBar imageLoadingProgress;

    private ImageView userImageView;
    private TextView userNameView;
    private TextView userRatingView;
    private TextView userScoreView;
    private ImageView opponentImageView;
    private TextView opponentNameView;
    private TextView opponentRatingView;
    private TextView opponentScoreView;

    private LinearLayout questionNumberLayout;
    private LinearLayout questionLayout;
    private TextView titleTextView;
    private TextView startTextView;
    private TextView questionTextView;

    private TextView timerTextView;
    private ProgressBar timerProgressBar;

    private View userProgress;
    private View opponentProgress;

    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;

    private DuelProfile userProfile;
    private DuelProfile opponentProfile;
    private DuelQuestion question;
    private int duelId;
    private int round;
    private int userScore;
    private int opponentScore;

    private DisplayImageOptions userAvatarDisplayOptions;
    private DisplayImageOptions opponentAvatarDisplayOptions;
    /**
     * Created in onCreate on the main thread, so messages posted from the Timer thread are handled
     * where views may be changed.
     */
    private Handler timerHandler;
    /**
     * The Timer thread starts when the fragment is constructed, but no task runs until
     * animateShowQuestion schedules the countdown after the question fades in.
     */
    private Timer timer = new Timer();
    /**
     * Seeds timerTextView's tag, so the countdown reaches zero after ten one-second ticks.
     */
    private static final int TIMER_DURATION_SECONDS = 10;
    private static final int MAX_POINTS_PER_ROUND = 3;
    private static final int POINTS_PER_ANSWER = 2;
    private static final int ROUND_COUNT = 10;
    /**
     * Denominator for bar placement: with a bar 200 px high and score 15, the top sits at 200 -
     * 200 * (15 / 30) = 100 px.
     */
    private static final float MAX_POINTS = 30.0F;
    private TransitionDrawable userProgressDrawable;
    /**
     * Read during field initialisation through App.instance, so the app instance must exist before
     * this fragment is constructed.
     */
    private int progressCorrectColor = App.instance.getResources().getColor(R.color.duel_question_user_progress_correct_bg_color);
    private int progressDefaultColor = App.instance.getResources().getColor(R.color.duel_question_user_progress_default_bg_color);
    /**
     * Set once a one-sided status has already handled this player's bar, so the later
     * both-answered status does not animate it a second time.
     */
    private boolean userProgressUpdated = false;
    private boolean opponentProgressUpdated = false;

    /**
     * Packs every round value into the arguments bundle; onViewCreated reads all of them back, so
     * each one must be supplied.
     */
    public static DuelStartFragment newInstance(int duelId, int round, DuelProfile userProfile, DuelProfile opponentProfile,
                                                DuelQuestion question, int userScore, int opponentScore) {
        DuelStartFragment fragment = new DuelStartFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_DUEL_ID, duelId);
        args.putInt(PARAM_ROUND, round);
        args.putParcelable(PARAM_USER_PROFILE, userProfile);
        args.putParcelable(PARAM_OPPONENT_PROFILE, opponentProfile);
        args.putParcelable(PARAM_QUESTION, question);
        args.putInt(PARAM_USER_SCORE, userScore);
        args.putInt(PARAM_OPPONENT_SCORE, opponentScore);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // msg.what carries the remaining seconds; writing it back into the tag lets the next timer
        // tick decrement from the shown value.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int value = msg.what;
                timerTextView.setText(String.valueOf(value));
                timerTextView.setTag(value);
                // At zero no answer can be given any more, and the wrong options fade after the
                // default 500 ms delay, leaving the correct one visible.
                if (value == 0) {
                    disableButtons();
                    hideWrongAnswers(false);
                }
            }
        };
        // These settings hold drawable resource ids, used as the placeholder for an empty URI,
        // during loading and on failure.
        int userImageRes = Settings.getInstance().getInt("defaultUserAvatar");
        int opponentImageRes = Settings.getInstance().getInt("defaultOpponentAvatar");
        // A corner radius of half the avatar size draws the bitmap as a circle; both option sets
        // differ only in their placeholder.
        userAvatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(userImageRes)
                .showImageOnLoading(userImageRes)
                .showImageOnFail(userImageRes)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(App.instance.getResources().getDimensionPixelSize(R.dimen.duel_start_user_avatar_size) / 2))
                .build();
        opponentAvatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(opponentImageRes)
                .showImageOnLoading(opponentImageRes)
                .showImageOnFail(opponentImageRes)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(App.instance.getResources().getDimensionPixelSize(R.dimen.duel_start_user_avatar_size) / 2))
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duel_start_plain, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here, not in onCreate, and all views below depend on question and
        // both profiles being present.
        userProfile = getArguments().getParcelable(PARAM_USER_PROFILE);
        opponentProfile = getArguments().getParcelable(PARAM_OPPONENT_PROFILE);
        question = getArguments().getParcelable(PARAM_QUESTION);
        duelId = getArguments().getInt(PARAM_DUEL_ID);
        round = getArguments().getInt(PARAM_ROUND);
        userScore = getArguments().getInt(PARAM_USER_SCORE);
        opponentScore = getArguments().getInt(PARAM_OPPONENT_SCORE);

        imageLoadingProgress = (ProgressBar) view.findViewById(R.id.image_loading_progress);

        questionImageView = (ImageView) view.findViewById(R.id.question_image_view);

        // The plain word layout is used when there is no image, when the image field is the
        // literal "false", or when hasCyrillic reports the word; otherwise the image layout is
        // used.
        String image = question.getImage();
        boolean isFromRus = Utils.hasCyrillic(question.getWord());
        if (TextUtils.isEmpty(image) || "false".equals(image) || isFromRus) {
            //Show word view
            questionWordLabel = (TextView) view.findViewById(R.id.question_word_label_1);
            // Each layout has its own label and word views; the chosen pair is stored in the
            // fields so initQuestion writes into the visible one.
            questionWordView = (TextView) view.findViewById(R.id.question_word_view_1);
            questionImageView.setVisibility(View.INVISIBLE);
            imageLoadingProgress.setVisibility(View.INVISIBLE);
        } else {
            //Show word image
            questionWordLabel = (TextView) view.findViewById(R.id.question_word_label);
            questionWordView = (TextView) view.findViewById(R.id.question_word_view);
            questionImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(question.getImage(), new ImageViewAware(questionImageView, false));
            imageLoadingProgress.setVisibility(View.VISIBLE);
        }
        questionWordLabel.setVisibility(View.VISIBLE);
        questionWordView.setVisibility(View.VISIBLE);

        userImageView = (ImageView) view.findViewById(R.id.user_avatar_view);
        userNameView = (TextView) view.findViewById(R.id.user_name_view);
        userRatingView = (TextView) view.findViewById(R.id.user_rating_view);
        userScoreView = (TextView) view.findViewById(R.id.user_score_view);
        // With no userpic URL the default avatar resource is set directly instead of going through
        // the image loader.
        if (!TextUtils.isEmpty(userProfile.getUserpic())) {
            ImageLoader.getInstance().displayImage(userProfile.getUserpic(), new ImageViewAware(userImageView, false), userAvatarDisplayOptions);
        } else {
            int defaultUserImageRes = Settings.getInstance().getInt("defaultUserAvatar");
            userImageView.setImageResource(defaultUserImageRes);
        }
        opponentImageView = (ImageView) view.findViewById(R.id.opponent_avatar_view);
        opponentNameView = (TextView) view.findViewById(R.id.opponent_name_view);
        opponentRatingView = (TextView) view.findViewById(R.id.opponent_rating_view);
        opponentScoreView = (TextView) view.findViewById(R.id.opponent_score_view);
        if (!TextUtils.isEmpty(opponentProfile.getUserpic())) {
            ImageLoader.getInstance().displayImage(opponentProfile.getUserpic(), new ImageViewAware(opponentImageView, false), opponentAvatarDisplayOptions);
        } else {
            int defaultOpponentImageRes = Settings.getInstance().getInt("defaultOpponentAvatar");
            opponentImageView.setImageResource(defaultOpponentImageRes);
        }

        userNameView.setText(userProfile.getUsername());
        userRatingView.setText(userProfile.getRatingStr());
        userScoreView.setText(String.valueOf(userScore));

        opponentNameView.setText(opponentProfile.getUsername());
        opponentRatingView.setText(opponentProfile.getRatingStr());
        opponentScoreView.setText(String.valueOf(opponentScore));

        questionNumberLayout = (LinearLayout) view.findViewById(R.id.question_number_layout);
        questionLayout = (LinearLayout) view.findViewById(R.id.question_layout);
        // The question block stays transparent until animateShowQuestion fades it in after the
        // intro.
        ViewUtils.setAlpha(questionLayout, 0);
        userProgress = view.findViewById(R.id.user_progress);
        opponentProgress = view.findViewById(R.id.opponent_progress);

        userProgress.setBackgroundColor(progressDefaultColor);
        // The height is known only after layout, so this one-shot listener places the bar from the
        // incoming score, removes itself and returns false to skip this frame, so the first drawn
        // frame shows the bar already in place.
        userProgress.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                float to = userProgress.getHeight() - userProgress.getHeight() * (userScore * 1.0f / MAX_POINTS);
                ViewHelper.setY(userProgress, to);
                userProgress.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        opponentProgress.setBackgroundColor(progressDefaultColor);
        // Same one-shot placement for the opponent bar, using opponentScore.
        opponentProgress.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                float to = opponentProgress.getHeight() - opponentProgress.getHeight() * (opponentScore * 1.0f / MAX_POINTS);
                ViewHelper.setY(opponentProgress, to);
                opponentProgress.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        startTextView = (TextView) view.findViewById(R.id.start_text_view);
        questionTextView = (TextView) view.findViewById(R.id.question_number_text_view);

        answerButton1 = (Button) view.findViewById(R.id.answer_1);
        answerButton2 = (Button) view.findViewById(R.id.answer_2);
        answerButton3 = (Button) view.findViewById(R.id.answer_3);
        answerButton4 = (Button) view.findViewById(R.id.answer_4);
        // All four buttons share one listener, which reads the clicked button's own text as the
        // answer.
        answerButton1.setOnClickListener(answerClickListener);
        answerButton2.setOnClickListener(answerClickListener);
        answerButton3.setOnClickListener(answerClickListener);
        answerButton4.setOnClickListener(answerClickListener);

        // Intro views start at zero alpha and scale and invisible; animateViews makes each one
        // visible only when its turn comes.
        resetAnimatedViewState(titleTextView);
        resetAnimatedViewState(startTextView);
        resetAnimatedViewState(questionNumberLayout);
        titleTextView.setVisibility(View.INVISIBLE);
        startTextView.setVisibility(View.INVISIBLE);
        questionNumberLayout.setVisibility(View.INVISIBLE);

        timerTextView = (TextView) view.findViewById(R.id.timer_text_view);
        // The tag, not the text, is what the timer task reads to count down.
        timerTextView.setTag(TIMER_DURATION_SECONDS);

        timerProgressBar = (ProgressBar) view.findViewById(R.id.timer_progress_bar);
        timerProgressBar.setVisibility(View.INVISIBLE);

        // Must run after the word view, number view and buttons are found, since it writes to all
        // of them.
        initQuestion(question);

        // Round 1 pops in the title, number and start text in turn, later rounds only the question
        // number. Posting defers the animation until this callback has returned.
        if (round == 1) {
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    animateViews(titleTextView, questionNumberLayout, startTextView);
                }
            });
        } else {
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    animateViews(questionNumberLayout);
                }
            });
        }
    }

    /**
     * Joins the variants with the answer, shuffles them and fills the four buttons in order. The
     * combined list needs at least four entries, or get throws IndexOutOfBoundsException; entries
     * beyond the fourth are not shown.
     */
    private void initQuestion(DuelQuestion question) {
        questionWordView.setText(question.getWord());
        questionTextView.setText(String.valueOf(round));

        ArrayList<String> variants = new ArrayList<>(Arrays.asList(question.getVariants()));
        variants.add(question.getAnswer());
        Collections.shuffle(variants);

        answerButton1.setText(variants.get(0));
        answerButton2.setText(variants.get(1));
        answerButton3.setText(variants.get(2));
        answerButton4.setText(variants.get(3));
    }

    /**
     * Animates one view in over 400 ms, then recurses with the head of the remaining array. For
     * (title, number, start) the calls are title, then (number, [start]), then (start) with empty
     * varargs, whose end calls animateShowQuestion, about 1.2 s in all.
     */
    private void animateViews(final View view, final View... views) {
        ViewPropertyAnimator.animate(view)
                .alpha(1)
                .scaleY(1)
                .scaleX(1)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Resetting here, rather than before start, keeps queued views hidden
                        // until their own animation begins.
                        ViewUtils.setScaleX(view, 0);
                        ViewUtils.setScaleY(view, 0);
                        ViewUtils.setAlpha(view, 0);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (views != null && views.length > 0) {
                            View v = views[0];
                            int newLength = views.length - 1;
                            if (newLength > 0) {
                                View[] newViews = new View[newLength];
                                System.arraycopy(views, 1, newViews, 0, newViews.length);
                                animateViews(v, newViews);
                            } else {
                                animateViews(v);
                            }
                        } else {
                            animateShowQuestion();
                        }
                    }
                })
                .start();
    }

    /**
     * Fades the intro views out, fades the question in, then starts the countdown.
     */
    private void animateShowQuestion() {
        //hide intro views
        ViewPropertyAnimator.animate(titleTextView)
                .alpha(0)
                .setDuration(400)
                .setListener(null)
                .start();

        ViewPropertyAnimator.animate(startTextView)
                .alpha(0)
                .setDuration(400)
                .setListener(null)
                .start();

        ViewPropertyAnimator.animate(questionNumberLayout)
                .alpha(0)
                .setDuration(400)
                .setListener(null)
                .start();

        // The 500 ms start delay lets the 400 ms intro fade finish before the question appears.
        ViewPropertyAnimator.animate(questionLayout)
                .setStartDelay(500)
                .alpha(1)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        timerProgressBar.setVisibility(View.VISIBLE);
                        // First tick one second after the fade-in ends, then one tick per second
                        // on the Timer's thread.
                        timer.schedule(postTimerRunnable, 1000, 1000);
                        // Hides the progress bar after 10000 ms, matching the ten ticks of the
                        // countdown.
                        timerProgressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timerProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 10000);
                    }
                })
                .start();

    }

    /**
     * Puts a view in the hidden state that animateViews starts from.
     */
    private void resetAnimatedViewState(View view) {
        ViewHelper.setAlpha(view, 0);
        ViewHelper.setScaleX(view, 0);
        ViewHelper.setScaleY(view, 0);
    }

    /**
     * Runs on the Timer thread. It reads the last value stored in the tag, decrements it and hands
     * it to timerHandler, which does the view work. On reaching 0 it cancels the Timer, so 10
     * becomes 9 down to 0 over ten seconds and then stops.
     */
    private TimerTask postTimerRunnable = new TimerTask() {
        @Override
        public void run() {
            int value = (int) timerTextView.getTag();
            value--;
            if (value == 0) {
                timer.cancel();
            }
            timerHandler.obtainMessage(value).sendToTarget();
        }
    };

    /**
     * Compares the clicked text to the answer ignoring case, colours that button, and sends the
     * raw text with the duel id and round. All four buttons are then disabled, so one answer is
     * sent per round from here.
     */
    private View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String correctAnswer = question.getAnswer();
            String userAnswer = ((TextView) v).getText().toString();
            boolean correct = correctAnswer.equalsIgnoreCase(userAnswer);
            updateViewAnswerState(v, correct);
            WebSocketManager.getInstance().sendPayload(new WsAnswer(duelId, round, userAnswer));

            disableButtons();
        }
    };

    /**
     * Chooses the correct or wrong background drawable for the clicked button.
     */
    private void updateViewAnswerState(View view, boolean correct) {
        view.setBackgroundResource(correct ?
                R.drawable.duel_answer_correct_button_bg :
                R.drawable.duel_answer_wrong_button_bg);
    }

    /**
     * Animates the bar colour from default to correct over 300 ms; ArgbEvaluator blends the
     * channels rather than the raw ints. It then moves the bar top using the same formula as the
     * pre-draw placement, so a higher score raises the bar.
     */
    private void updateScoreBars(View view, int score) {
        ValueAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", progressDefaultColor, progressCorrectColor);
        anim.setDuration(300);
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();

        float to = view.getHeight() - view.getHeight() * (score * 1.0f / MAX_POINTS);
        ViewPropertyAnimator.animate(view)
                .y(to)
                .setDuration(300)
                .start();
    }

    /**
     * Stops further clicks; called after a click and when the countdown reaches zero.
     */
    private void disableButtons() {
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);
        answerButton4.setEnabled(false);
    }

    /**
     * Called when answers received
     */
    public void updateQuestion(WsPayloadStatusIn status) {

        // Round from the status, used to ask DuelUtils whether each side has a result for this
        // round.
        int currentRound = status.getRound(); //question number / round
        boolean userAnswered = DuelUtils.isUserAnswered(status.getUserResult(), currentRound);
        boolean opponentAnswered = DuelUtils.isUserAnswered(status.getOpponentResult(), currentRound);

        // Score labels are refreshed on every status, whichever branch follows.
        userScoreView.setText(String.valueOf(status.getUserScore()));
        opponentScoreView.setText(String.valueOf(status.getOpponentScore()));

        // Once both have answered, a bar moves only if that side was not handled by an earlier
        // one-sided status and its answer exactly matches the correct one. Wrong options are then
        // hidden and the countdown and its bar are stopped.
        if (userAnswered && opponentAnswered) {

            if (!userProgressUpdated && status.getUserAnswer().equals(status.getQuestion().getAnswer())) {
                    updateScoreBars(userProgress, status.getUserScore());
            }

            if (!opponentProgressUpdated && status.getOpponentAnswer().equals(status.getQuestion().getAnswer())) {
                updateScoreBars(opponentProgress, status.getOpponentScore());
            }

            hideWrongAnswers(false);
            timer.cancel();

            ViewPropertyAnimator.animate(timerProgressBar)
                    .alpha(0)
                    .setDuration(150)
                    .start();

        } else if (opponentAnswered && !userAnswered) {
            // Only the opponent has answered: move their bar if the answer matches, and set the
            // flag whether it matched or not, so the later both-answered status skips this bar.
            if (status.getOpponentAnswer().equals(status.getQuestion().getAnswer())) {
                updateScoreBars(opponentProgress, status.getOpponentScore());
            }
            opponentProgressUpdated = true;
        } else if (userAnswered && !opponentAnswered) {
            // Mirror of the opponent case for the user's own bar.
            if (status.getUserAnswer().equals(status.getQuestion().getAnswer())) {
                updateScoreBars(userProgress, status.getUserScore());
            }
            userProgressUpdated = true;
        }
    }

    /**
     * Fades out every button whose text differs from the answer, leaving only the correct option.
     * Passing false delays the fade by 500 ms, so a just-coloured clicked button stays visible
     * briefly.
     */
    private void hideWrongAnswers(boolean immediate) {
        int delay = immediate ? 0 : 500;
        if (!answerButton1.getText().equals(question.getAnswer())) {
            ViewPropertyAnimator.animate(answerButton1)
                    .alpha(0)
                    .setDuration(400)
                    .setStartDelay(delay)
                    .start();
        }
        if (!answerButton2.getText().equals(question.getAnswer())) {
            ViewPropertyAnimator.animate(answerButton2)
                    .alpha(0)
                    .setDuration(400)
                    .setStartDelay(delay)
                    .start();
        }
        if (!answerButton3.getText().equals(question.getAnswer())) {
            ViewPropertyAnimator.animate(answerButton3)
                    .alpha(0)
                    .setDuration(400)
                    .setStartDelay(delay)
                    .start();
        }
        if (!answerButton4.getText().equals(question.getAnswer())) {
            ViewPropertyAnimator.animate(answerButton4)
                    .alpha(0)
                    .setDuration(400)
                    .setStartDelay(delay)
                    .start();
        }
    }
}
