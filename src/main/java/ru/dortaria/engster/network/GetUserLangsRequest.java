/*
 * Loads the user's enabled languages with a GET request that carries only the common session
 * parameters. When the status is "ok", onPostParse turns the five per-language flags into states
 * and hands them to LangManager with no pending on or off codes. Any other status leaves local
 * language state unchanged.
 */
package ru.dortaria.engster.network;

import com.android.volley.Response;

import java.util.ArrayList;

import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.GetUserLangs;

public class GetUserLangsRequest extends GsonRequest<GetUserLangs> {

    public GetUserLangsRequest(Response.Listener<GetUserLangs> listener, Response.ErrorListener errorListener) {
        super(Method.GET, NetworkManager.URL_GET_LANGS, GetUserLangs.class, true, listener, errorListener);
    }

    @Override
    protected void onPostParse(GetUserLangs getUserLangs) {
        // The base call attaches the completion callback to the model before the states are
        // synced.
        super.onPostParse(getUserLangs);
        if("ok".equals(getUserLangs.getStatus())) {
            ArrayList<Lang.State> langsState = new ArrayList<>();
            langsState.add(new Lang.State(LangManager.EN, getUserLangs.getLangs().isEn()));
            langsState.add(new Lang.State(LangManager.ES, getUserLangs.getLangs().isEs()));
            langsState.add(new Lang.State(LangManager.DE, getUserLangs.getLangs().isDe()));
            langsState.add(new Lang.State(LangManager.FR, getUserLangs.getLangs().isFr()));
            langsState.add(new Lang.State(LangManager.IT, getUserLangs.getLangs().isIt()));
            LangManager.getInstance().syncLangStates(langsState, new String[0], new String[0]);
        }
    }
}
