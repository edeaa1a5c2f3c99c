/*
 * Runs every HTTP request through one shared Volley RequestQueue backed by a disk cache, and
 * exposes a Gson instance that has custom deserializers for four model types. Each request passes
 * through addRequest, which gives it a single 40-second attempt before enqueueing. requestSync
 * blocks on one request. addRequests registers a group of requests and one listener under a shared
 * integer code. onQueueRequestComplete uses that code to find the group in the two SparseArrays,
 * waits until every member has a cached response, and then posts the group callbacks to the main
 * thread.
 */
package ru.dortaria.engster.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.network.models.BaseModel;
import ru.dortaria.engster.network.models.DuelProfilesList;
import ru.dortaria.engster.network.models.DuelUserRatings;
import ru.dortaria.engster.utils.DuelProfilePair;
import ru.dortaria.engster.utils.gson.CDCardEntityDeserializer;
import ru.dortaria.engster.utils.gson.DuelProfileListDeserializer;
import ru.dortaria.engster.utils.gson.DuelProfilesPairDeserializer;
import ru.dortaria.engster.utils.gson.RatingsDeserializer;
import ru.dortaria.engster.utils.network.HurlStack;

public class VolleyNetworkManager {

    /**
     * Callback for a group registered through addRequests; completion is posted on the main looper
     * and receives the same array that was registered under the code.
     */
    public interface RequestQueueListener{
        void onRequestQueueComplete(int requestCode, GsonRequest[] requests);
        void onRequestQueueError(int requestCode, VolleyError error);
    }

    private static final String DEFAULT_CACHE_DIR = "volley";
    /**
     * Serves both as the initial Volley timeout in applyRetryPolicy and as the maximum wait in
     * requestSync.
     */
    public static final int SOCKET_TIMEOUT_MS = 40000;

    /**
     * Eagerly built when the class loads; the constructor reads App.instance through
     * newRequestQueue, so the application object must exist before the first access.
     */
    private static VolleyNetworkManager instance = new VolleyNetworkManager();
    /**
     * Group code to the requests registered under it; registering the same code again overwrites
     * the earlier array.
     */
    private SparseArray<GsonRequest[]> requestsQueueMap = new SparseArray<>();
    /**
     * Group code to its listener, filled alongside requestsQueueMap so both lookups use the same
     * key.
     */
    private SparseArray<RequestQueueListener> requestQueueListenerMap = new SparseArray<>();
    /**
     * Bound to the main looper so group completion callbacks run on the UI thread, whichever
     * thread calls onQueueRequestComplete.
     */
    private Handler handler;
    private transient RequestQueue requestQueue;
    private Gson gson;

    protected VolleyNetworkManager() {
        handler = new Handler(Looper.getMainLooper());
        gson = new GsonBuilder()
                .registerTypeAdapter(DuelUserRatings.class, new RatingsDeserializer())
                .registerTypeAdapter(DuelProfilesList.class, new DuelProfileListDeserializer())
                .registerTypeAdapter(CDCardEntity.class, new CDCardEntityDeserializer())
                .registerTypeAdapter(DuelProfilePair.class, new DuelProfilesPairDeserializer())
                .create();

        // The queue is built and started once here, and all requests share it.
        requestQueue = newRequestQueue();
    }

    public static synchronized VolleyNetworkManager getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public void getRequest(String url, String appendSession){

    }

    /**
     * The retry policy is set before the request enters the queue, because Volley reads it when it
     * dispatches the request.
     */
    public void addRequest(Request request){
        applyRetryPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Marks the request as synchronous, enqueues it, then treats its listener as a RequestFuture
     * and blocks for up to 40000 ms; any exception, including a timeout, interruption or failed
     * cast, is printed and null is returned.
     */
    public <T extends BaseModel> T requestSync(GsonRequest<T> request){
        T response = null;
        try {
            request.setSync(true);
            addRequest(request);
            RequestFuture<T> future = (RequestFuture<T>) request.getListener();
            response = future.get(SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private void applyRetryPolicy(Request request) {
        // Initial timeout of 40000 ms, zero retries and backoff multiplier 1.0, so each request
        // gets exactly one attempt.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy( SOCKET_TIMEOUT_MS, 0, 1.0f);
        request.setRetryPolicy(retryPolicy);
    }

    /**
     * Both maps are filled before any request is enqueued, so a completion that arrives quickly
     * still finds its group and listener.
     */
    public void addRequests(final int requestQueueCode, RequestQueueListener listener, GsonRequest ...requests){
        requestsQueueMap.put(requestQueueCode, requests);
        requestQueueListenerMap.put(requestQueueCode, listener);

        for(final GsonRequest request : requests){
            request.setRequestCode(requestQueueCode);
            addRequest(request);
        }
    }

    /**
     * Serialized on requestsQueueMap, so only one completion check runs at a time. A code with no
     * registered group is ignored. Example: in a group of three, if only two have cached
     * responses, the scan stops at the first missing one and nothing is posted. The call made
     * after the third response arrives finds all three, and the callbacks are posted.
     */
    public void onQueueRequestComplete(final GsonRequest request){
        synchronized (requestsQueueMap){
            final GsonRequest[] requests = requestsQueueMap.get(request.getRequestCode());
            if(requests!=null){
                boolean completedAll = true;
                for(GsonRequest r : requests){
                    if(r.getCachedResponse()==null){
                        completedAll = false;
                        break;
                    }
                }

                if(completedAll) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Each request gets onQueueComplete, in array order, before the
                            // listener is told.
                            for (GsonRequest r : requests) {
                                r.onQueueComplete();
                            }

                            // The listener is read from the map when the runnable runs, not when
                            // it is posted.
                            requestQueueListenerMap.get(request.getRequestCode())
                                    .onRequestQueueComplete(request.getRequestCode(), requests);

                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the queue with a DiskBasedCache in a "volley" folder under the app cache directory
     * and a BasicNetwork over the project's HurlStack.
     */
    private static RequestQueue newRequestQueue() {
        Context context = App.instance.getApplicationContext();
        // define cache folder
        File rootCache = context.getCacheDir();
        File cacheDir = new File(rootCache, DEFAULT_CACHE_DIR);

        String userAgent;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        HttpStack stack = new HurlStack();

        Network network = new BasicNetwork(stack);

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // Starts the cache and network dispatcher threads; until this call, added requests are not
        // processed.
        queue.start();

        return queue;
    }

}
