/*
 * Sends a POST that switches one or more languages on or off, then mirrors the server's answer in
 * LangManager. Each constructor copies the changed Lang objects and calls prepare. prepare merges
 * them with LangManager's full language list into two pairs of code sets: the complete on and off
 * sets, and subsets naming only the changed languages. getParams sends the complete sets. On
 * status "ok", onPostParse enables the requested languages locally and syncs with the server's
 * flags.
 */
package ru.dortaria.engster.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.GetUserLangs;

public class LangToggleRequest extends GsonRequest<GetUserLangs> {

    /**
     * Codes of every known language that would be enabled once the change applies, and of those
     * that would be disabled.
     */
    private String[] langsOn;
    private String[] langsOff;
    private ArrayList<Lang> langs = new ArrayList<>();
    /**
     * The same on/off split, restricted to the languages passed to the constructor.
     */
    private String[] requestLangsOn;
    private String[] requestLangsOff;

    public LangToggleRequest(List<Lang> langs, Response.Listener<GetUserLangs> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_SET_LANGS, GetUserLangs.class, true, listener, errorListener);
        this.langs.addAll(langs);
        prepare();
    }

    public LangToggleRequest(Lang lang, Response.Listener<GetUserLangs> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_SET_LANGS, GetUserLangs.class, true, listener, errorListener);
        this.langs.add(lang);
        prepare();
    }

    /**
     * For each language LangManager knows, a matching passed Lang (found by equals) replaces it,
     * so the passed object's enabled flag decides its side. Example: with EN enabled and DE, ES
     * disabled, passing ES enabled gives langsOn EN and ES, langsOff DE, requestLangsOn ES and an
     * empty requestLangsOff. Passed languages that LangManager does not list are ignored.
     */
    private void prepare() {
        List<String> langsOnTemp = new ArrayList<>();
        List<String> langsOffTemp = new ArrayList<>();
        List<String> requestLangsOnTemp = new ArrayList<>();
        List<String> requestLangsOffTemp = new ArrayList<>();
        for (Lang lang : LangManager.getInstance().getLangs()) {
            int index;
            if ((index = langs.indexOf(lang)) >= 0) {
                lang = langs.get(index);
            }
            if (lang.isEnabled()) {
                langsOnTemp.add(lang.getCode());
                if (langs.contains(lang)) {
                    requestLangsOnTemp.add(lang.getCode());
                }
            } else {
                if (langs.contains(lang)) {
                    requestLangsOffTemp.add(lang.getCode());
                }
                langsOffTemp.add(lang.getCode());
            }
        }
        requestLangsOff = new String[requestLangsOffTemp.size()];
        requestLangsOn = new String[requestLangsOnTemp.size()];
        requestLangsOnTemp.toArray(requestLangsOn);
        requestLangsOffTemp.toArray(requestLangsOff);
        langsOn = new String[langsOnTemp.size()];
        langsOnTemp.toArray(langsOn);
        langsOff = new String[langsOffTemp.size()];
        langsOffTemp.toArray(langsOff);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // The complete state is sent, not just the change. A side with no codes is left out of the
        // body.
        if (langsOn != null && langsOn.length > 0) {
            params.put("on", TextUtils.join(",", langsOn));
        }
        if (langsOff != null && langsOff.length > 0) {
            params.put("off", TextUtils.join(",", langsOff));
        }
        return params;
    }

    @Override
    protected void onPostParse(GetUserLangs getUserLangs) {
        super.onPostParse(getUserLangs);
        if ("ok".equals(getUserLangs.getStatus())) {
            // Requested-on languages are enabled locally first. The full on set and the
            // requested-off codes then go to syncLangStates together with the server's flags.
            for (String langCode : requestLangsOn) {
                LangManager.getInstance().updateLangEnabled(langCode, true, true);
            }
            ArrayList<Lang.State> langsState = new ArrayList<>();
            langsState.add(new Lang.State(LangManager.EN, getUserLangs.getLangs().isEn()));
            langsState.add(new Lang.State(LangManager.ES, getUserLangs.getLangs().isEs()));
            langsState.add(new Lang.State(LangManager.DE, getUserLangs.getLangs().isDe()));
            langsState.add(new Lang.State(LangManager.FR, getUserLangs.getLangs().isFr()));
            langsState.add(new Lang.State(LangManager.IT, getUserLangs.getLangs().isIt()));
            LangManager.getInstance().syncLangStates(langsState, langsOn, requestLangsOff);
        }
    }
}
