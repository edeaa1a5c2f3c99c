package ru.dortaria.engster.utils.network;

/**
 * The app's HTTP stack: Volley's HttpURLConnection stack as it is.
 */
public class HurlStack extends com.android.volley.toolbox.HurlStack {
}
