/*
 * Holds POST request models, with group codes, for callers that walk them by index.
 */
package ru.dortaria.engster.remote.models.base;

import java.util.ArrayList;
import java.util.List;

public class CollectionPostRequest<T extends BasePostRequest> extends BaseRequestCollection {

    private List<T> requests;

    public CollectionPostRequest(List<T> requests, int requestCode, int responseCode, int errorCode) {
        super(requestCode, responseCode, errorCode);
        // Copies the list, so later changes to the caller's list do not show here.
        this.requests = new ArrayList<>(requests);
    }

    public int getCount(){
        return requests.size();
    }

    public T getItem(int position) {
        return requests.get(position);
    }


}
