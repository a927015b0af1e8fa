/*
 * Hosts a WebView in a contact fragment and loads a URL from the arguments with headers from the
 * config, behind a login gate when the fragment requires it. createContentView reads the
 * arguments, inflates the layout and configures the WebView in bindViews, then either restores
 * saved state or calls loadUrl. Link clicks pass through WebViewHandler.handleUrl, which sends
 * video, PDF, phone, SMS and mail links to other screens or apps and reloads plain http links as
 * https. Plain-http subresources are fetched over https in shouldInterceptRequest.
 * WebChromeHandler drives the progress bar, popups, JavaScript alerts and the titles reported to
 * an optional PageTitleListener. config must be set in onCreate before the views are bound, since
 * bindViews and loadUrl both read it.
 */
package com.aldevex.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.aldevex.BaseApplication;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.activities.ListingDetailsActionActivity;
import com.aldevex.config.AppConfig;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.security.util.MlsCredentials;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.ToastUtil;

import java.net.URL;
import java.net.URLConnection;

import timber.log.Timber;

public class WebPageFragment extends BaseContactFragment<Parcelable>
{
    public static final String TAG = WebPageFragment.class.getSimpleName();
    
    public interface PageTitleListener
    {
        public void onPageTitleChanged(String title, String pageUrl);
    }
    
    WebView webView;
    ProgressBar progressBar;
    View rootView;
    PageTitleListener titleListener;
    String tag;
    String url;
    int titleResId;
    /**
     * Stays 0 when the fragment has no arguments bundle.
     */
    int layoutId = 0;
    /**
     * When true, loadUrl shows the login screen instead of loading once the last login is past the
     * check made there.
     */
    boolean authenticationRequired;
    AppConfig config;
    /**
     * When true, the next load that reaches 100 percent clears the WebView history, and
     * onProgressChanged then resets the flag so later loads keep their history.
     */
    boolean clearHistoryPending = false;
    /**
     * Applied only inside bindViews, so setUserAgent has to be called before the content view is
     * created to have any effect.
     */
    String userAgent;

    /**
     * Both this and newPage use the base web layout and the generic web page title; they differ
     * only in the auth flag.
     */
    public static WebPageFragment newPageWithAuth(String url, boolean authenticationRequired)
    {
        return newPageWithLayout(url, StringResources2.web_page, TAG, authenticationRequired);
    }
    
    public static WebPageFragment newPage(String url)
    {
        return newPageWithLayout(url, StringResources2.web_page, TAG, false);
    }

    /**
     * The url, layout and auth flag go into the arguments bundle and are read back in
     * createContentView, while tag and titleResId are set directly on the fields and are never
     * stored in the bundle.
     */
    public static WebPageFragment newInstance(String url, int layoutId, int titleRes, String tag, boolean authenticationRequired)
    {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("webUrl", url);
        args.putInt("layoutId", layoutId);
        args.putBoolean("authenticationRequired", authenticationRequired);
        fragment.setArguments(args);
        fragment.tag = tag;
        fragment.titleResId = titleRes;
        return fragment;
    }
    
    public static WebPageFragment newPageWithResource(String url, int titleRes, String tag)
    {
        return newInstance(url, LayoutResources.fragment_web_base, titleRes, tag, false);
    }
    
    public static WebPageFragment newPageWithLayout(String url, int titleRes, String tag, boolean authenticationRequired)
    {
        return newInstance(url, LayoutResources.fragment_web_base, titleRes, tag, authenticationRequired);
    }

    public void setTitleListener(PageTitleListener listener)
    {
        titleListener = listener;
    }
    
    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a bundle, url stays null and nothing is loaded below.
        Bundle args = getArguments();
        if( args != null )
        {
            url = args.getString("webUrl");
            layoutId = args.getInt("layoutId");
            authenticationRequired = args.getBoolean("authenticationRequired", false);
        }

        View v = inflater.inflate(layoutId, container, false);
        if( v != null )
        {
            rootView = v;
            bindViews();
        }

        // Saved state restores the page and its back-forward list instead of loading url again, so
        // the login gate in loadUrl does not run on restore.
        if( savedInstanceState != null )
        {
            webView.restoreState(savedInstanceState);
        }
        else if( url != null )
        {
            loadUrl(url);
        }
        
        return v;
    }

    @Override
    public String getFragmentTag()
    {
        return tag;
    }

    @Override
    public void closeActivity()
    {
        if( getActivity() != null )
        {
            getActivity().finish();
        }
    }

    @Override
    public int getTitleResId()
    {
        return titleResId;
    }
    
    /**
     * Checks the oldest history entry (index 0) rather than the previous one before stepping back,
     * then clears the history list. Returning true tells the host the press was consumed; false
     * lets it handle the press itself.
     */
    @Override
    public boolean onBackPressed()
    {
        if( webView != null && webView.canGoBack() )
        {
            String url = webView.copyBackForwardList().getItemAtIndex(0).getUrl();
            if( !TextUtils.isEmpty(url) )
            {
                webView.goBack();
                webView.clearHistory();
                return true;
            }
        }
        {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // bindViews and loadUrl both read config, so it has to be set here before either of them
        // runs.
        config = AppConfig.getInstance();
        
        BaseApplication.prepareWebView();
    }

    private void bindViews()
    {
        progressBar = (ProgressBar)rootView.findViewById(IdResources.progress_bar);
        webView = (WebView)rootView.findViewById(IdResources.web_view);

        // Both views are required; a missing id fails fast here, before any setting is applied.
        if( webView == null || progressBar == null )
        {
            throw new IllegalStateException("The layout must contain a WebView with android:id=web_view and a ProgressBar with an android:id=progress_bar.");
        }

        // Third-party cookies are allowed only when the chat flag is on and the API level is 21 or
        // higher, the level where setAcceptThirdPartyCookies exists.
        if ( config.getBoolean("mraEnableChat") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
        {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if( progressBar != null && webView != null )
        {
            webView.setWebViewClient(new WebViewHandler());
            // Multiple-window support makes the engine call WebChromeHandler.onCreateWindow when a
            // page opens a new window.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeHandler());
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            if( !TextUtils.isEmpty(userAgent) )
            {
                webView.getSettings().setUserAgentString(userAgent);
            }
        }
    }
    
    class WebViewHandler extends WebViewClient
    {
        private void openMailto(String email)
        {
            if( getActivity() != null )
            {
                EmailUtils.sendEmail(getActivity(), email);
            }
        }
        
        /**
         * includeSms picks a call-or-text options sheet over a direct call; an empty number or a
         * detached fragment does nothing.
         */
        private void dialNumber(String number, boolean includeSms)
        {
            if( getActivity() != null && !TextUtils.isEmpty(number) )
            {
                if( includeSms )
                {
                    PhoneUtils.showCallOptions(getActivity(), number, null);
                }
                else
                {
                    PhoneUtils.call(getActivity(), number);
                }
            }
        }
        
        private void sendSms(String number)
        {
            if( getActivity() != null && !TextUtils.isEmpty(number) )
            {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
            }
        }

        /**
         * True when MlsAuthenticationUtil.isLastLoginExpired(4L) says so, or when either credential
         * is null.
         */
        private boolean isAuthMissing(String httpUser, String httpPass)
        {
            return MlsAuthenticationUtil.isLastLoginExpired(4L) ||
                    httpUser == null || httpPass == null;
        }

        /**
         * A disconnected error shows the no-internet text and a cache miss shows nothing. Any
         * other error shows the connect-error text with the failing host, or "unknown web site"
         * when there is no URI. The page is replaced by about:blank only when a text is shown.
         */
        private void showLoadError(WebView view, String error, Uri failingUri)
        {
            String text = null;
            if( "net::ERR_INTERNET_DISCONNECTED".equalsIgnoreCase(error) )
            {
                text = view.getContext().getString(StringResources2.no_internet_connection);
            }
            else if( !"net::ERR_CACHE_MISS".equalsIgnoreCase(error) )
            {
                String host = (failingUri != null? failingUri.getHost() : "unknown web site");
                text = String.format(view.getContext().getString(StringResources2.web_site_connect_error), host);
            }
            if( text != null )
            {
                view.loadUrl("about:blank");
                ToastUtil.show(view.getContext(), text);
            }
        }

        public Uri toHttpsUri(Uri uri)
        {
            if( uri.getScheme().equalsIgnoreCase("http") )
            {
                uri = Uri.parse(uri.toString().replace("http://", "https://"));
                Timber.w("Non-secure url, replacing http with https: " + uri.toString());
            }
            return uri;
        }

        /**
         * Handles the given uri. If true is returned, it's handled (returning true in shouldOverrideUrlLoading()
         * to keep the web view showing). If false is returned, false is returned in shouldOverrideUrlLoading()
         * to let the OS handle it (such as opening some other app).
         */
        boolean handleUrl(WebView view, Uri uri)
        {
            if( uri != null )
            {
                Timber.d("Loading: " + uri.toString());
                String scheme = uri.getScheme();
                String ssp = uri.getEncodedSchemeSpecificPart();
                // Checked first and for any scheme: a link whose scheme-specific part mentions the
                // video host opens in another app as https.
                if( ssp != null && ssp.contains("youtube.com") )
                {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW, toHttpsUri(uri));
                    startActivity(videoIntent);
                    return true;
                }
                else if( ssp != null && scheme.startsWith("http") && ssp.endsWith(".pdf") )
                {
                    Action action = new Action("pdf-view", toHttpsUri(uri).toString());
                    WidgetActionEvent event = new WidgetActionEvent(action);
                    Intent intent = new Intent(getActivity(), ListingDetailsActionActivity.class);
                    intent.putExtra("widgetAction", event);
                    startActivity(intent);
                    return true;
                }
                else if( ssp != null && ssp.equals("https://www.bookashowing.com/?sua=Y") )
                {
                    showErrorText("The main BAS site is currently unavailable", true);
                    return true;
                }
                else if( ssp != null && scheme.equals("launch") )
                {
                    String protocol = ssp.split(":")[0];
                    if( protocol.equals("tel") || protocol.equals("telprompt") )
                    {
                        boolean smsAvailable = false;
                        int index = ssp.indexOf('?');
                        if( index > -1 )
                        {
                            String param = ssp.substring(ssp.indexOf('?'));
                            if( !TextUtils.isEmpty(param) )
                                smsAvailable = param.contains("smsAvailable=true");
                            ssp = ssp.substring(0, index);
                        }
                        dialNumber(ssp, smsAvailable);
                        return true;
                    }
                }
                else if( scheme.equals("sms") )
                {
                    sendSms(ssp);
                    return true;
                }
                else if( scheme.equals("mailto") )
                {
                    openMailto(ssp);
                    return true;
                }
                else if( scheme.equals("tel") )
                {
                    dialNumber(ssp, false);
                    return true;
                }
                else if( scheme.startsWith("http") )
                {
                    if (scheme.equalsIgnoreCase("http"))
                    {
                        loadUrl(toHttpsUri(uri).toString());
                        return true;
                    }
                    else if( config.getBoolean("mraOpenAgentSiteInBrowser") )
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, toHttpsUri(uri));
                        startActivity(i);
                        return true;
                    }
                }
            }

            // Reached for a null uri, unhandled schemes, launch links with other protocols and
            // https links with the browser flag off; false lets the WebView load the URL itself.
            return false;
        }

        /**
         * Progress display is driven by WebChromeHandler.onProgressChanged instead of these
         * callbacks.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        /**
         * The string form serves older API levels; both overloads route through handleUrl, so link
         * handling is the same on every level.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return handleUrl(view, Uri.parse(url));
        }

        @Override
       @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(view, request.getUrl());
        }

        @Override
       @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error)
        {
            // Failures of subresources are ignored; only a main-page failure shows a message.
            if( request.isForMainFrame() )
            {
                showLoadError(view, error.getDescription().toString(), request.getUrl());
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            String strRequest = request.getUrl().toString();

            // Only plain-http requests are intercepted; they are fetched over https through a
            // connection wrapped for performance monitoring.
            if( strRequest.startsWith("http://") )
            {
                try
                {
                    strRequest = strRequest.replace("http://", "https://");
                    URL url = new URL(strRequest);
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Content type and encoding come from the https response; on any exception the
                    // request falls back to the default load of the original http URL.
                    return (new WebResourceResponse(connection.getContentType(), connection.getContentEncoding(), connection.getInputStream()));
                }
                catch( Exception e )
                {
                    return super.shouldInterceptRequest(view, request);
                }
            }
            else
            {
                return super.shouldInterceptRequest(view, request);
            }
        }

        /**
         * The same https upgrade for API levels that use the string form of the callback.
         */
        @Override
        @Deprecated
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlString)
        {
            if( urlString.startsWith("http://") )
            {
                try
                {
                    urlString = urlString.replace("http://", "https://");
                    URL url = new URL(urlString);
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    return (new WebResourceResponse(connection.getContentType(), connection.getContentEncoding(), connection.getInputStream()));
                }
                catch( Exception e )
                {
                    return super.shouldInterceptRequest(view, urlString);
                }
            }
            else
            {
                return super.shouldInterceptRequest(view, urlString);
            }
        }

        /**
         * This older callback reports main-page errors only, so no frame check is needed here.
         */
        @Override
        public void onReceivedError(final WebView view, int errorCode, final String description, String failingUrl)
        {
            showLoadError(view, description, Uri.parse(failingUrl));
        }

        // Missing credentials ask for a login; otherwise the stored credentials are cleared first
        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm)
        {
            MlsCredentials mlsCreds = MlsAuthenticationUtil.getCredentials();
            String httpUser = mlsCreds.getUsername();

            if( isAuthMissing(httpUser, mlsCreds.getPassword()) )
            {
                showLogin(WebPageFragment.this);
            }
            else if( httpUser != null )
            {
                MlsAuthenticationUtil.clearAllCredentials();
                showLogin(WebPageFragment.this);
            }
        }
    }
    
    class WebChromeHandler extends WebChromeClient
    {
        /**
         * A title counts as external unless it is null, about:blank, or matches either of the two
         * domain patterns.
         */
        private boolean isExternalPage(String title)
        {
            return (title != null && !title.equals("about:blank") && !title.matches("(.*\\.realtyvendor\\.example.*)|(.*\\.listingvendor\\.example.*)"));
        }

        /**
         * A URL matching the pattern gets a fixed label; any other URL, or a null URL, keeps the
         * page title.
         */
        private String chooseTitle(String url, String title)
        {
            if( url == null )
            {
                return title;
            }

            if( url.matches("(.*matrix\\..*\\.com.*)") )
            {
                return "Matrix";
            }

            return title;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
            boolean isUserGesture, Message resultMsg)
        {
            // The popup gets the same display and script settings as the main view, but not the
            // third-party cookie or user agent settings from bindViews.
            final WebView popupWebView = new WebView(getContext());

            popupWebView.getSettings().setSupportMultipleWindows(true);
            popupWebView.setWebChromeClient(new WebChromeHandler());
            popupWebView.getSettings().setLoadWithOverviewMode(true);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setDomStorageEnabled(true);
            popupWebView.getSettings().setBuiltInZoomControls(true);
            popupWebView.getSettings().setDisplayZoomControls(false);
            popupWebView.getSettings().setUseWideViewPort(true);

            // The popup copies the opener's layout params and is added as a child of the opener
            // view.
            popupWebView.setLayoutParams(view.getLayoutParams());

            view.addView(popupWebView);

            ((WebView.WebViewTransport)resultMsg.obj).setWebView(popupWebView);
            // setWebView must come before sendToTarget so that the page which asked for the window
            // receives the new view.
            resultMsg.sendToTarget();

            // The popup's client is set after the transport and only rewrites http to https,
            // loading the result in the popup itself, so popup links never pass through handleUrl.
            popupWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url.replace("http://", "https://"));
                    return true;
                }
            });

            return true;
        }

        /**
         * Returning true means the alert is handled here. The page waits until result.confirm()
         * runs from the OK button, or result.cancel() runs when the dialog is cancelled.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {

            if(getActivity() != null)
            {
                new AlertDialog.Builder(getActivity()).setMessage(message).setNeutralButton(
                        StringResources2.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            }
                        }
                ).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        result.cancel();
                    }
                }).show();
            }

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress)
        {
			// Progress below 0 or at 100 and above counts as finished: the bar is hidden and a
			// title is reported. For example, 100 hides the bar and reports a title, while 45
			// shows the bar.
			if( progress<0 || progress>=100 ) 
			{
				progressBar.setVisibility(View.INVISIBLE);
				if(titleListener != null)
				{
				    String pageUrl = view.getUrl();
				    String title = view.getTitle();
				    String titleForDisplay;
				    if(isExternalPage(title))
				    {
				        titleForDisplay = chooseTitle(pageUrl, title);
				    }
				    else
				    {
				        // title is missing, about:blank or on the app's own domains
				        titleForDisplay = "Web Page";
				    }
				    
				    
					titleListener.onPageTitleChanged(titleForDisplay, pageUrl);
				}
			} 
			else 
			{
				progressBar.setVisibility(View.VISIBLE);
			}

			progressBar.setProgress(progress);
			// History is cleared only on a finished load with the flag set.
			if( progress == 100 && clearHistoryPending )
	        {
			    webView.clearHistory();
			    clearHistoryPending = false;
	        }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        // Saves the WebView's back-forward state into the same bundle that createContentView
        // restores from.
        webView.saveState(savedInstanceState);
    }

    @Override
    public void reload()
    {
        // Reloads the URL from the arguments, not the page currently shown, and passes again
        // through the login gate in loadUrl.
        loadUrl(url);
    }

    public void loadUrl(String url)
    {
        Timber.d("Loading: " + url);
        // With auth required and the last login expired for the argument 168, the login screen is
        // shown and nothing loads; otherwise the page loads with per-URL headers from the config.
        if( authenticationRequired && MlsAuthenticationUtil.isLastLoginExpired(168L) )
        {
            showLogin(this);
        }
        else
        {
            webView.loadUrl(url, config.getHeaders(url));
        }
    }

    @Override
    public void retryWithLogin()
    {
        showLogin(this);
    }

    @Override
    public int getPlainContainerId()
    {
        return -9999;
    }
}
