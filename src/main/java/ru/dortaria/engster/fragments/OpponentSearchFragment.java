package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.viewholders.UserPickViewHolder;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.utils.Constants;
import ru.dortaria.engster.utils.Settings;

/**
 * Runs the opponent-search animation: two endless grayscale avatar strips scroll one step per
 * SCROLL_INTERVAL while the opponent avatar cross-fades to the next colored avatar. Each avatar
 * shown is stored under "defaultOpponentAvatar" in Settings, and OpponentSearchUserFragment reads
 * that key.
 */
public class OpponentSearchFragment extends BaseController {

    private static final String EXTRA_AUTOSTART_ANIMATION = "extra_autostart_animation";

    /**
     * Интервал в миллисекундах с которым выполняется скроллинг списка аватарок
     */
    public static final int SCROLL_INTERVAL = 1000;

    /**
     * Аватарки пользователей которые отображаются в листах во время того как программа ищет
     * противника
     */
    private static Drawable[] AVATARS_DRAWABLES = new Drawable[Constants.DUEL_USERS_AVATARS.length];

    /**
     * These are separate Drawable instances loaded from the same resources, so the opponent avatar
     * never shares an instance with the grayscale list items. Both static arrays are refilled on
     * every attach.
     */
    private static Drawable[] COLORED_AVATARS_DRAWABLES = new Drawable[Constants.DUEL_USERS_AVATARS.length];

    /**
     * Обработчик для анимации скроллинга списков подбора противников
     */
    private Handler scrollListsHandler;

    /**
     * На сколько будут смещены списки аватаров пользователей за один шаг анимации.
     * В пикселях.
     */
    private int scrollByX = 0;

    /**
     * Лист с аватарами, левый
     */
    private RecyclerView leftUserListView;
    /**
     * Лист с аватарами, правый
     */
    private RecyclerView rightUserListView;
    /**
     * Адаптер для левого листа с аватарами
     */
    private UsersSelectionAdapter leftAdapter;
    /**
     * Адаптер для правого листа с аватарами
     */
    private UsersSelectionAdapter rightAdapter;

    /**
     * Аватарка противника
     */
    private ImageView opponentUserAvatar;

    /**
     * Кнопка "Стоп" для остановки поиска противника
     */
    private Button stopSearchButton;

    /**
     * Счётчик текущей аватарки противника
     */
    private int userAvatarCounter = 2;

    private OpponentSearchFragmentListener listener;
    /**
     * Анимация перехода одного аватара в другой
     */
    private TransitionDrawable transitionDrawable;

    private Handler startFoundAnimationHander;

    /**
     * Раннабле "Изменения аватарки противника" для анимации скроллинга списков
     */
    private Runnable scrollRunnable = new Runnable() {
        // Each tick scrolls both strips one step, advances the opponent avatar and reposts itself.
        // The loop ends only when pauseSearchAnimation clears the handler, also when the view is
        // destroyed.
        @Override
        public void run() {
            //скроллим вправо (к следующему аватару), в RecyclerView он сам возьмет настоящий следующий аватар, потому что
            //мы его зациклили (getItemCount возвращает большое число)
            rightUserListView.smoothScrollBy(scrollByX, 0);
            leftUserListView.smoothScrollBy(scrollByX, 0);
            //вызываем обновление аватарки противника
            userAvatarCounter++;
            // The counter is incremented first. updateOpponenAvatarImageView wraps it back to 0
            // after the last avatar.
            updateOpponenAvatarImageView();

            //выполняем расписание плавного скроллинга ещё раз
            scrollListsHandler.postDelayed(this, SCROLL_INTERVAL);
        }
    };

    /**
     * With autostartAnimation true, the scroll loop starts as soon as the view is created.
     */
    public static OpponentSearchFragment newInstance(boolean autostartAnimation) {
        OpponentSearchFragment fragment = new OpponentSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_AUTOSTART_ANIMATION, autostartAnimation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super.onAttach so it already holds false while the base attach runs.
        needSubscribe = false;
        super.onAttach(activity);
        listener = getParentAsListener(OpponentSearchFragmentListener.class);
        //получаем аватарки в виде Drawable чтоб не пересоздавать их каждый раз (в адаптере)
        for(int i=0; i<AVATARS_DRAWABLES.length; i++) {
            AVATARS_DRAWABLES[i] = App.instance.getResources().getDrawable(Constants.DUEL_USERS_AVATARS[i]);
            COLORED_AVATARS_DRAWABLES[i] = App.instance.getResources().getDrawable(Constants.DUEL_USERS_AVATARS[i]);

        }
        // A TransitionDrawable cross-fades only its first two layers. resetTransition shows the
        // first layer until the first tick replaces this drawable.
        transitionDrawable = new TransitionDrawable(COLORED_AVATARS_DRAWABLES);
        transitionDrawable.resetTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        leftAdapter = new UsersSelectionAdapter(inflater);
        // Offset 2 makes the right strip start two avatars ahead of the left one, matching the
        // initial userAvatarCounter of 2.
        rightAdapter = new UsersSelectionAdapter(inflater, 2);
        return inflater.inflate(R.layout.fragment_opponent_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollByX = App.instance.getResources().getDimensionPixelSize(R.dimen.duel_search_opponent_scroll_x);
        //создаем обработчик для анимации в котором происходит скроллинг списка аватарок игроков
        scrollListsHandler = new Handler();
        startFoundAnimationHander = new Handler();
        //аватарка противника
        opponentUserAvatar = (ImageView) view.findViewById(R.id.opponent_user_own_avatar);
        opponentUserAvatar.setImageDrawable(transitionDrawable);

        //кнопка "Стоп"
        stopSearchButton = (Button) view.findViewById(R.id.stop_search);
        stopSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.stopSearchOpponent();
            }
        });

        //инициализируем правый лист с аватарами
        rightUserListView = (RecyclerView) view.findViewById(R.id.right_user_list_view);
        LinearLayoutManager rightlayoutManager = new LinearLayoutManager(getActivity());
        rightlayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rightUserListView.setLayoutManager(rightlayoutManager);
        rightUserListView.setAdapter(rightAdapter);

        //инициализируем левый лист с аватарами
        leftUserListView = (RecyclerView) view.findViewById(R.id.left_user_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        leftUserListView.setLayoutManager(layoutManager);
        leftUserListView.setAdapter(leftAdapter);

        // The list width is known only once layout is done, so the initial shift runs in a
        // one-shot pre-draw listener. Returning false skips this frame, so the unshifted position
        // is never drawn.
        leftUserListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int smallAvatarMargin = App.instance.getResources().getDimensionPixelSize(R.dimen.duel_search_opponent_small_avatar_margin);
                int smallAvatarSize = App.instance.getResources().getDimensionPixelSize(R.dimen.duel_users_avatar_in_list_size);
                int ownAvatarSize = App.instance.getResources().getDimensionPixelSize(R.dimen.duel_users_own_avatar_size);
                // Example: own 100, margin 10, small 40, width 300 gives 50 - (300 - 110) = -140,
                // which scrolls 140 px toward the start.
                int scrollX = ((ownAvatarSize / 2) - (leftUserListView.getWidth() - (3 * smallAvatarMargin + 2 * smallAvatarSize)));
                leftUserListView.getScrollX();
                leftUserListView.scrollBy(scrollX, 0);
                leftUserListView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        rightUserListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int smallAvatarSize = App.instance.getResources().getDimensionPixelSize(R.dimen.duel_users_avatar_in_list_size);
                int ownAvatarSize = App.instance.getResources().getDimensionPixelSize(R.dimen.duel_users_own_avatar_size);
                // Example: small 40, own 100, margin 10 gives 40 - 50 + 10 = 0, so no shift.
                int scrollX = smallAvatarSize - ownAvatarSize / 2
                                + App.instance.getResources().getDimensionPixelSize(R.dimen.duel_search_opponent_small_avatar_margin);
                rightUserListView.scrollBy(scrollX, 0);

                rightUserListView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        //Запускаем анимацию списков если это указано в аргументах
        if (getArguments() != null && getArguments().getBoolean(EXTRA_AUTOSTART_ANIMATION, false))
            resumeSearchAnimation();
    }

    /**
     * The loop ends with the view it scrolls; a recreated view starts its own loop again.
     */
    @Override
    public void onDestroyView() {
        pauseSearchAnimation();
        super.onDestroyView();
    }

    /**
     * Адаптер списка пользователей при подборе противника
     */
    static class UsersSelectionAdapter extends RecyclerView.Adapter<UserPickViewHolder> {

        private final LayoutInflater layoutInflater;
        private final int avatarOffset;

        public UsersSelectionAdapter(LayoutInflater inflater) {
            this(inflater, 0);
        }

        /**
         * avatarOffset must lie in 0..length-1, because onBindViewHolder wraps an overflowing
         * index only once.
         */
        public UsersSelectionAdapter(LayoutInflater inflater, int avatarOffset) {
            layoutInflater = inflater;
            this.avatarOffset = avatarOffset;
        }

        @Override
        public UserPickViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new UserPickViewHolder(layoutInflater.inflate(R.layout.listitem_user_selection_view, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(UserPickViewHolder userPickViewHolder, int position) {

            //перекодируем раскрашенную аватарку в чернобелый режим
            int avatarPosition = position % AVATARS_DRAWABLES.length;
            // Example with 6 avatars: position 5 with offset 2 gives 7, which wraps to 1.
            avatarPosition += avatarOffset;
            if (avatarPosition > AVATARS_DRAWABLES.length - 1)
                avatarPosition = avatarPosition - AVATARS_DRAWABLES.length;

            // Each output channel becomes 0.33 of R+G+B, giving a gray value, while alpha passes
            // through. White maps to about 252, not 255.
            ColorFilter CF = new ColorMatrixColorFilter(
                            new float[]
                            {
                                    0.33f, 0.33f, 0.33f, 0, 0,
                                    0.33f, 0.33f, 0.33f, 0, 0,
                                    0.33f, 0.33f, 0.33f, 0, 0,
                                    0,    0,    0,    1, 0
                            });
            // The filter is set on the ImageView, not the drawable, so every row can reuse the
            // shared AVATARS_DRAWABLES entries.
            userPickViewHolder.imageView.setColorFilter(CF);
            userPickViewHolder.imageView.setImageDrawable(AVATARS_DRAWABLES[avatarPosition]);
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE; //зацикливаем список, чтоб не сбрасывать скролл ресайклера когда аватары закончились
        }
    }

    /**
     * Обновить аватарку противника во время анимации скролла
     */
    private void updateOpponenAvatarImageView() {
        //перебираем аватарки
        if (userAvatarCounter > Constants.DUEL_USERS_AVATARS.length - 1)
            userAvatarCounter = 0;
        //обновляем аватарку
        int currentAvatarPosition = userAvatarCounter % Constants.DUEL_USERS_AVATARS_GRAYSCALE.length;
        // Indices are taken modulo DUEL_USERS_AVATARS_GRAYSCALE.length but used on arrays sized by
        // DUEL_USERS_AVATARS, so both constants must have the same length. For index 0, the
        // previous index wraps to the last one.
        int prevAvatarPosition = currentAvatarPosition - 1;

        if (prevAvatarPosition < 0)
            prevAvatarPosition = Constants.DUEL_USERS_AVATARS_GRAYSCALE.length - 1;

        int curId = Constants.DUEL_USERS_AVATARS[currentAvatarPosition];
        // The id of the avatar shown last becomes the opponent's default picture in
        // OpponentSearchUserFragment.
        Settings.getInstance().put("defaultOpponentAvatar", curId);

        transitionDrawable = new TransitionDrawable(new Drawable[] { COLORED_AVATARS_DRAWABLES[prevAvatarPosition],
                                                                    COLORED_AVATARS_DRAWABLES[currentAvatarPosition]
        });
        opponentUserAvatar.setImageDrawable(transitionDrawable);
        // A 200 ms fade fits well inside the 1000 ms tick, so each fade ends before the next
        // drawable replaces it.
        transitionDrawable.startTransition(200);
    }

    public void pauseSearchAnimation() {
        // Removes every pending post, including the queued scrollRunnable. The handler exists only
        // after onViewCreated, so call this only after that point.
        scrollListsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Запустить (перезапустить) анимацию списков противников
     */
    public void resumeSearchAnimation() {
        // The first step comes one interval later. Calling this twice without a pause queues two
        // loops, and the strips then move twice per interval.
        scrollListsHandler.postDelayed(scrollRunnable, SCROLL_INTERVAL);
    }

    public interface OpponentSearchFragmentListener {
        void stopSearchOpponent();
    }
}
