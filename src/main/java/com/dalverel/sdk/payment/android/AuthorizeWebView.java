/*
 * Builds a self-submitting HTML form that posts the purchase response's TermUrl, MD and PaReq
 * values to its ACS URL, loads it into this view, and reports the outcome through two abstract
 * hooks. When a page finishes loading at a URL beginning with the term URL, onPageDone fires. A
 * load error on the main frame fires onPageError with a generic exception. Subclasses supply both
 * hooks.
 */
package com.dalverel.sdk.payment.android;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalverel.sdk.payment.model.PurchaseResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AuthorizeWebView extends WebView {

    /**
     * Captured before the client is attached so onPageFinished can compare each finished page's
     * URL against it.
     */
    private String termUrl;

    public AuthorizeWebView(Context context, final PurchaseResponse result) {
        super(context);

        termUrl = result.getTermUrl();
        StringBuilder html = getHtml(result);
        // Loaded as it is: loadData would read the page as a URL, cutting it at the first '#'.
        loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Prefix match, so a term URL with extra path or query text appended still counts
                // as done; the local form page, loaded with no base URL, does not match.
                if (url.startsWith(termUrl)) {
                    onPageDone();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing counts; a missing font or image does not.
                if (!request.isForMainFrame()) {
                    return;
                }
                // The WebResourceError detail is not passed on; the hook only ever receives this
                // fixed message.
                Exception e = new RuntimeException("Error: Unable to process request at the moment, please try again later");
                onPageError(e);
            }
        });
    }

    /**
     * Builds the page: a centred "Please wait" label plus a hidden form, returned unfinished as a
     * builder for the constructor to turn into a string.
     */
    private StringBuilder getHtml(PurchaseResponse result) {
        // create a collection of data
        Map<String, String> data = new HashMap<>();
        data.put("TermUrl", result.getTermUrl());
        data.put("MD", result.getMD());
        data.put("PaReq", result.getPaReq());

        // create entry set views from data
        final Collection<Map.Entry<String, String>> formData = data.entrySet();

        // get builder
        StringBuilder formHtml = new StringBuilder();

        formHtml.append("<html><head></head>");
        formHtml.append("<style type=\"text/css\"> \n" +
                "@font-face { \n" +
                "src:url(\"~/android_asset/fonts/MyriadPro-Regular.otf\") } \n" +
                "#main{font-size:14; \n" +
                "position: absolute;\n" +
                "top: 50%;\n" +
                "margin-top: -25px;\n" +
                "margin-left: -50px;\n" +
                "height:50px;\n" +
                "width:100px;\n" +
                "left: 50%;\n" +
                "} \n" +
                "</style> ");

        // Submitting on load sends the browser to the ACS URL as soon as the page renders, so the
        // wait text shows only briefly.
        formHtml.append("<body onload='form1.submit()'>");
        formHtml.append("<div id ='main'>Please wait ... </div>");
        formHtml.append(String.format("<form id='form1' action='%s' method='%s'>", result.getACSUrl(), "post"));
        for (Map.Entry<String, String> pair : formData) {
            formHtml.append(String.format("<input name='%s' type='hidden' value='%s' />", pair.getKey(), pair.getValue()));
        }
        formHtml.append("</form></body></html>");

        return formHtml;
    }

    public abstract void onPageDone();

    public abstract void onPageError(Exception e);

}
