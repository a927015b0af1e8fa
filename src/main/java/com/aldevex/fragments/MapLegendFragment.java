/*
 * Builds a dialog that shows a web page above a legend of map marker icons, with one row per
 * property theme from the app config. createContentView inflates the layout and fills the marker
 * container by calling addLegendEntry for each theme except the one keyed Default. It then loads
 * the info page URL with headers from the config. addLegendEntry and createContentView share the
 * addedThemeIds list and the density field: the list is reset on each view creation so themes that
 * share an id collapse into one row, and density is set before any entry is built. resolveBaseUrl
 * rewrites the page URL for dev builds before it is loaded.
 */
package com.aldevex.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.aldevex.BaseApplication;
import com.aldevex.ColorResources;
import com.aldevex.FontResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.config.AppConfig;
import com.aldevex.http.ResponseParser2;
import com.aldevex.maps.MapMarkerUtil;
import com.aldevex.search.ThemeItem;
import com.aldevex.search.ThemeList;
import com.aldevex.util.WindowUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class MapLegendFragment extends BaseDialogFragment
{
    public static final String TAG = MapLegendFragment.class.getSimpleName();
    private float density;
    /**
     * Theme ids that already have a legend row in the current view; a second theme with the same
     * id is merged into that row's label instead of getting its own row.
     */
    private ArrayList<Integer> addedThemeIds;
    
    /**
     * The flag travels in the arguments bundle, so it is read back in createContentView; when true
     * only the marker container is hidden and the web page still loads.
     */
    public static MapLegendFragment newInstance(boolean hideLegend)
    {
        MapLegendFragment df = new MapLegendFragment();
        Bundle args = new Bundle();
        args.putBoolean("hideLegend", hideLegend);
        df.setArguments(args);
        
        return df;
    }
    
    @Override
    public String getFragmentTag()
    {
        return TAG;
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(LayoutResources.fragment_map_legend, container, false);
        // Reset on every inflate so that ids from an earlier view cannot suppress rows in the new
        // one.
        addedThemeIds = new ArrayList<Integer>();
        if( v != null )
        {
            WindowUtil.applyInsets(getActivity(), v.findViewById(IdResources.marker_container));
            
            final WebView webView = (WebView)v.findViewById(IdResources.web_view);
            ViewGroup markerContainer = (ViewGroup)v.findViewById(IdResources.marker_container);
            
            Bundle args = getArguments();
            boolean hideLegend = args.getBoolean("hideLegend", false);
            if( hideLegend )
            {
                markerContainer.setVisibility(View.GONE);
            }
            
            density = getResources().getDisplayMetrics().density;
            // Pixel margin derived from 4dp, applied on all four sides; at a density of 2.0 this
            // gives 8 px.
            int marginDp = (int)(4 * density);
            
            // One LayoutParams instance is shared by every legend row added below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(marginDp, marginDp, marginDp, marginDp);
            
            AppConfig config = AppConfig.getInstance();
            String url = resolveBaseUrl(config.getString("mraBasicInfoUrl"));
            ThemeList themeList = config.getThemeList("mraPropertyThemeList");
            if( themeList != null )
            {
                for( Map.Entry<String, ThemeItem> theme : themeList.getThemes().entrySet() )
                {
                    // The Default theme gets no row; the key match ignores case, so a key written
                    // as default is skipped too.
                    if( !"Default".equalsIgnoreCase(theme.getKey()) )
                    {
                        TextView tv = addLegendEntry(v, theme.getValue());
                        // A null result means the theme was null or its id was merged into an
                        // earlier row, so there is no new view to add.
                        if( tv != null )
                        {
                            markerContainer.addView(tv, lp);
                        }
                    }
                }
                
                // Appended only when a theme list exists; it is joined with an ampersand, so the
                // resolved URL is expected to already carry a query.
                url += "&version=2";
            }
            else
            {
                // Without a theme list the legend is hidden whatever hideLegend says.
                markerContainer.setVisibility(View.GONE);
            }
            
            final View progressDialog = v.findViewById(IdResources.progress_dialog);
            // The loading indicator is wired only if the layout contains the progress view;
            // otherwise the web view keeps its default client.
            if( progressDialog != null )
            {
            	webView.setWebViewClient(new WebViewClient() 
                {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                               progressDialog.setVisibility(View.VISIBLE);
                    }
                    
                    @Override
                    public void onPageFinished(WebView view, String url) 
                    {
                               progressDialog.setVisibility(View.INVISIBLE);
                    }
                });
            }
            
            webView.loadUrl(url, config.getHeaders(url));
        }
        
        return v;
    }
    
    /**
     * For an unseen theme id, builds a row tagged with that id and records the id. For a repeated
     * id, it finds the earlier row under container by its tag and appends the name, then returns
     * null. For example, names Sale then Rent with id 3 give one row labelled Sale, Rent. Needs
     * density already set, and a null item also returns null.
     */
    private TextView addLegendEntry(View container, ThemeItem item)
    {
        if( item != null )
        {
            int themeId = item.getId();
            if( !addedThemeIds.contains(themeId) )
            {
                Resources res = getResources();
                TextView tv = new TextView(getActivity());
                tv.setTag(themeId);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText(item.getName());
                tv.setTextColor(res.getColor(ColorResources.default_text_color));
                
                Drawable marker = MapMarkerUtil.getMarkerDrawable(res, themeId, false);
                tv.setCompoundDrawables(marker, null, null, null);
                // 8dp gap between the marker icon and the label text.
                tv.setCompoundDrawablePadding((int)(8 * density));

                Typeface avenirFont = ResourcesCompat.getFont(container.getContext(), FontResources.avenir_roman);
                tv.setTypeface(avenirFont);
                
                addedThemeIds.add(themeId);
                return tv;
            }
            else
            {
                TextView tv = (TextView)container.findViewWithTag(themeId);
                CharSequence lblText = tv.getText();
                lblText = lblText + ", " + item.getName();
                tv.setText(lblText);
            }
        }
        
        return null;
    }
    
    @Override
    public int getPlainContainerId()
    {
        return -9999;
    }

    @Override
    public int getLayoutId()
    {
        return StringResources2.more_info;
    }
    
    /**
     * Only in dev builds, an app-server URL keeps its path and query but takes its protocol, host
     * and port from the base URL. Other URLs and release builds pass through unchanged. A
     * malformed URL is logged and the input is returned as it was, because url is reassigned only
     * after both URLs parse.
     */
    String resolveBaseUrl(String url)
    {
        try
        {
            if( BaseApplication.isDevBuild() )
            {
                if( ResponseParser2.isAppServerUrl(url) )
                {
                    URL u = new URL(url);
                    URL baseUrl = new URL(BaseApplication.getBaseUrl());
                    
                    // getFile carries the path plus the query, so parameters survive the host
                    // swap; a base URL with no explicit port gives -1, which keeps the protocol's
                    // default port.
                    u = new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), u.getFile());
                    url = u.toString();
                }
            }
        }
        catch(MalformedURLException e )
        {
            e.printStackTrace();
        }
        
        return url;
    }
}
