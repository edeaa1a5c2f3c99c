/*
 * Fetches one page of duel ratings around a user and reshapes the parsed page before it reaches
 * the listener. The constructor stores the page window. getQueryParams sends userId, limit and
 * offset in the GET query alongside the common session parameters. onPostParse runs after parsing:
 * it sorts entries by position, finds or drops the user's own entry, and trims the list to the
 * requested limit.
 */
package ru.dortaria.engster.network;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.models.DuelProfileRating;
import ru.dortaria.engster.network.models.DuelUserRatings;

public class GetRatingsRequest extends GsonRequest<DuelUserRatings> {

    private static final int DEFAULT_LIMIT = 10;
    private static final int DEFAULT_OFFSET = -1;

    private final String userId;
    private final int limit;
    private final int offset;
    private final boolean excludeUser;

    public GetRatingsRequest(String userId, int limit, int offset, boolean excludeUser,
                             Response.Listener<DuelUserRatings> listener, Response.ErrorListener errorListener) {
        super(Method.GET, NetworkManager.URL_GET_DUEL_RATINGS, DuelUserRatings.class, true, listener, errorListener);
        this.userId = userId;
        this.limit = limit;
        this.offset = offset;
        this.excludeUser = excludeUser;
    }


    /**
     * For GET requests the base map already holds the session parameters, so these three keys are
     * added to it. excludeUser is never sent; it only affects onPostParse.
     */
    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        params.put("userId", userId);
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        return params;
    }

    @Override
    protected void onPostParse(DuelUserRatings duelUserRatings) {
        super.onPostParse(duelUserRatings);
        boolean needRemove = false;

        // The user's entry is dropped only when excludeUser is set and the user's position lies
        // outside offset..offset+limit. With offset 20 and limit 10, position 5 or 31 is removed,
        // while any position from 20 through 30 is kept.
        if (excludeUser &&
                (duelUserRatings.getPosition() < offset
                        || duelUserRatings.getPosition() > offset + limit)) {
            needRemove = true;
        }

        Collections.sort(duelUserRatings.getRatings(), new Comparator<DuelProfileRating>() {
            @Override
            public int compare(DuelProfileRating lhs, DuelProfileRating rhs) {
                return lhs.getPosition() > rhs.getPosition() ? 1 : -1;
            }
        });

        int userPosition = duelUserRatings.getPosition();

        // The first entry whose position equals the user's is either removed or its index is
        // recorded as userPositionInList. The break ends the loop at once, so a removal never
        // shifts elements under the running index.
        for (int i = 0, len = duelUserRatings.getRatings().size(); i < len; i++) {
            DuelProfileRating rating = duelUserRatings.getRatings().get(i);
            if(rating.getPosition() == userPosition) {
                if(needRemove) {
                    duelUserRatings.getRatings().remove(rating);
                }else {
                    duelUserRatings.setUserPositionInList(i);
                }
                break;
            }
        }


        // When the requested limit is smaller than the page size the server reports, the list is
        // cut to its first limit entries, or fewer if the list is shorter. Offset and limit are
        // then overwritten with the requested values.
        if (limit < duelUserRatings.getLimit()) {
            duelUserRatings.setRatings(new ArrayList<>(duelUserRatings.getRatings().subList(0, Math.min(limit, duelUserRatings.getRatings().size()))));
        }
        duelUserRatings.setOffset(offset);
        duelUserRatings.setLimit(limit);
    }
}
