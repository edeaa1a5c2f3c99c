/*
 * Keeps one in-memory User and one DuelProfile for the app and mirrors each into Settings under
 * fixed keys. The constructor, reached only through getInstance, restores both from those keys and
 * then picks a random default avatar if none is stored yet. setUser and setProfile write through
 * at once, so memory and storage agree after each call. updateUserStats copies server totals onto
 * the current user and saves through setUser. A null user is stored by removing every user key,
 * and loadUser rebuilds a user only when the anonymousId key exists.
 */
package ru.dortaria.engster.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Date;
import java.util.Random;

import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.network.models.GetUserStats;

public class UserController {

    /**
     * Created lazily by getInstance, which is the only place that assigns it.
     */
    private static UserController sInstance;

    /**
     * Both the method lock and the inner block guard creation, so the constructor and its loads
     * run at most once and every caller gets the same object.
     */
    public static synchronized UserController getInstance() {
        if (sInstance == null) {
            synchronized (UserController.class) {
                if (sInstance == null) {
                    sInstance = new UserController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null when no stored user had an anonymousId, or after setUser(null) or dropUser.
     */
    private User mUser;
    /**
     * loadProfile always builds a profile, so this is non-null after construction unless
     * setProfile(null) is called.
     */
    private DuelProfile profile;

    /**
     * The user and profile loads come first, then the avatar default. The avatar is chosen at a
     * random index in [0, length) of DUEL_USERS_AVATARS and stored only when the key is absent, so
     * later launches keep the first choice.
     */
    protected UserController() {
        loadUser();
        loadProfile();

        if (!Settings.getInstance().has("defaultUserAvatar")) {
            Settings.getInstance().put("defaultUserAvatar", Constants.DUEL_USERS_AVATARS[new Random().nextInt(Constants.DUEL_USERS_AVATARS.length)]);
        }
    }


    public DuelProfile getProfile() {
        return profile;
    }

    /**
     * Saving right after the assignment means setProfile(null) writes has_duel_profile as false
     * and leaves the earlier duel_* values stored.
     */
    public void setProfile(DuelProfile profile) {
        this.profile = profile;
        saveCurrentProfile();
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
        saveCurrentUser();
    }

    /**
     * Does nothing when there is no current user or the stats are null. Subscribed becomes true
     * only when the server value is exactly 1. Each *Inc counter is reset to 0 while the server
     * totals replace the local ones; vocabulary is left as it was.
     */
    public void updateUserStats(GetUserStats userStats) {
        User user = UserController.getInstance().getUser();

        if (user != null) {

            if (userStats != null) {
                user.remote_id = userStats.getUserId();
                user.isSubscribed = (userStats.getSubscribed() == 1);

                user.countQuestions = userStats.getCountQuestions();
                user.countQuestionsInc = 0;
                user.countRightAnswers = userStats.getCountRightAnswers();
                user.countRightAnswersInc = 0;
                user.countWrongAnswers = userStats.getCountWrongAnswers();
                user.countWrongAnswersInc = 0;
                user.countLearnedWords = userStats.getCountLearnedWords();
                user.countLearnedWordsInc = 0;

                UserController.getInstance().setUser(user);
            }
        }
    }

    /**
     * False for a null user, a null phone or an empty phone.
     */
    public boolean isPhoneAttached() {
        return (mUser != null && !TextUtils.isEmpty(mUser.phone));
    }

    /**
     * All puts go into one editor and are handed to Settings.save together.
     */
    public void saveCurrentProfile() {
        SharedPreferences.Editor editor = Settings.getInstance().getEditor();

        if (profile != null) {

            editor.putBoolean("has_duel_profile", true);
            editor.putString("duel_user_id", profile.getUserId());
            editor.putString("duel_userpic", profile.getUserpic());
            editor.putString("duel_username", profile.getUsername());
            editor.putInt("duel_rating_int", profile.getRatingInt());
            editor.putString("duel_rating_str", profile.getRatingStr());
            editor.putBoolean("duel_is_available", profile.isAvailable());

        } else {

            editor.putBoolean("has_duel_profile", false);

        }

        Settings.getInstance().save(editor);
    }

    /**
     * Always builds a DuelProfile from the stored duel_* keys, so whatever Settings returns for
     * missing keys ends up in the profile fields.
     */
    public void loadProfile() {
        Settings settings = Settings.getInstance();
        settings.getBoolean("has_duel_profile");

        String userId = settings.getString("duel_user_id");

        String userpic = settings.getString("duel_userpic");

        String username = settings.getString("duel_username");

        int ratingInt = settings.getInt("duel_rating_int");

        String ratingStr = settings.getString("duel_rating_str");

        boolean isAvaliable = settings.getBoolean("duel_is_available");

        profile = new DuelProfile(userId, userpic, username, ratingInt, ratingStr, isAvaliable);
    }

    /**
     * A non-null user is written key by key; a null user clears every user key.
     */
    public void saveCurrentUser() {
        if (mUser != null) {
            saveUser(mUser);
        } else {
            saveEmptyUser();
        }
    }

    /**
     * Removes the keys that saveUser writes, so a later loadUser finds no anonymousId and leaves
     * mUser null.
     */
    private void saveEmptyUser() {
        SharedPreferences.Editor editor = Settings.getInstance().getEditor();
        editor.remove("user.id");
        editor.remove("user.subscribed");
        editor.remove("user.phone");
        editor.remove("user.synchronized");
        editor.remove("user.p_phone");
        editor.remove("user.code");
        editor.remove("user.anonymousId");
        editor.remove("user.learnDate");
        // Counter and vocabulary keys, removed in the loop below.
        String[] strs = new String[]{
                "user.countQuestionsInc",
                "user.countRightAnswersInc",
                "user.countWrongAnswersInc",
                "user.countLearnedWordsInc",
                "user.countQuestions",
                "user.countRightAnswers",
                "user.countWrongAnswers",
                "user.countLearnedWords",
                "user.vocabulary",
                "user.vocabularyInc"
        };
        for (String str : strs) {
            editor.remove(str);
        }
        Settings.getInstance().save(editor);
    }

    /**
     * Expects a non-null user. phoneP and code are stored only when non-empty and removed
     * otherwise, so loadUser's has() checks leave them null. anonymousId is written whenever it is
     * non-null, even when empty.
     */
    public void saveUser(User user) {
        SharedPreferences.Editor editor = Settings.getInstance().getEditor();

        editor.putInt("user.id", user.remote_id);
        editor.putString("user.phone", user.phone);
        editor.putBoolean("user.subscribed", user.isSubscribed);
        editor.putBoolean("user.synchronized", user.isSynchronized);

        if (user.phoneP != null && user.phoneP.length() != 0) {
            editor.putString("user.p_phone", user.phoneP);
        } else {
            editor.remove("user.p_phone");
        }

        if (user.code != null && user.code.length() != 0) {
            editor.putString("user.code", user.code);
        } else {
            editor.remove("user.code");
        }

        if (user.anonymousId != null) {
            editor.putString("user.anonymousId", user.anonymousId);
        } else {
            editor.remove("user.anonymousId");
        }

        if (user.learnDate != null) {
            // Stored as epoch milliseconds; loadUser turns the long back into a Date.
            editor.putLong("user.learnDate", user.learnDate.getTime());
        } else {
            editor.remove("user.learnDate");
        }

        editor.putInt("user.countLearnedWords", user.countLearnedWords);
        editor.putInt("user.countLearnedWordsInc", user.countLearnedWordsInc);

        editor.putInt("user.countQuestions", user.countQuestions);
        editor.putInt("user.countQuestionsInc", user.countQuestionsInc);

        editor.putInt("user.countRightAnswers", user.countRightAnswers);
        editor.putInt("user.countRightAnswersInc", user.countRightAnswersInc);

        editor.putInt("user.countWrongAnswers", user.countWrongAnswers);
        editor.putInt("user.countWrongAnswersInc", user.countWrongAnswersInc);

        editor.putInt("user.vocabulary", user.vocabulary);
        // The key is written as vocabularyInc, and loadUser reads the same key into vocabularyINC.
        editor.putInt("user.vocabularyInc", user.vocabularyINC);

        Settings.getInstance().save(editor);
    }

    /**
     * The anonymousId key marks that a user is stored; without it mUser stays null. remote_id
     * falls back to -1, which isUserLoggedIn treats as not logged in.
     */
    private void loadUser() {
        Settings settings = Settings.getInstance();
        if (settings.has("user.anonymousId")) {
            User user = new User();
            user.remote_id = settings.getInt("user.id", -1);

            // The flag may be stored as a boolean or as an int. If reading it as a boolean throws,
            // it is read as an int, where only 1 means subscribed. When the key is missing, the
            // User default stays.
            if (settings.has("user.subscribed")) {
                try {
                    user.isSubscribed = settings.getBoolean("user.subscribed", false);
                } catch (Exception e) {
                    user.isSubscribed = (settings.getInt("user.subscribed", -1) == 1);
                }
            }

            user.phone = settings.getString("user.phone", null);

            user.isSynchronized = settings.getBoolean("user.synchronized", false);

            if (settings.has("user.p_phone"))
                user.phoneP = settings.getString("user.p_phone", null);

            if (settings.has("user.code"))
                user.code = settings.getString("user.code", null);

            user.anonymousId = settings.getString("user.anonymousId", null);

            user.countLearnedWords = settings.getInt("user.countLearnedWords", 0);
            user.countLearnedWordsInc = settings.getInt("user.countLearnedWordsInc", 0);

            user.countQuestions = settings.getInt("user.countQuestions", 0);
            user.countQuestionsInc = settings.getInt("user.countQuestionsInc", 0);

            user.countRightAnswers = settings.getInt("user.countRightAnswers", 0);
            user.countRightAnswersInc = settings.getInt("user.countRightAnswersInc", 0);

            user.countWrongAnswers = settings.getInt("user.countWrongAnswers", 0);
            user.countWrongAnswersInc = settings.getInt("user.countWrongAnswersInc", 0);

            user.vocabulary = settings.getInt("user.vocabulary", 0);
            user.vocabularyINC = settings.getInt("user.vocabularyInc", 0);

            // If the key is absent, learnDate is null, and isUserLearningLocked then relies only
            // on the learned-word count.
            if (settings.has("user.learnDate")) {
                long learnTime = settings.getLong("user.learnDate", -1L);
                Date learnDate = new Date(learnTime);
                user.learnDate = learnDate;
            } else {
                user.learnDate = null;
            }
            this.mUser = user;
        }
    }

    /**
     * Static shortcut that also forces the singleton, and its loads, into existence.
     */
    public static boolean hasUser() {
        return getInstance().mUser != null;
    }

    /**
     * setUser(null) already stores the cleared state. The database is then dropped through
     * cdManager, and the last call removes the user keys once more.
     */
    public void dropUser() {
        UserController.getInstance().setUser(null);
        AppManager.defaultManager().cdManager.dropDB();
        UserController.getInstance().saveCurrentUser();
    }

}
