/*
 * Keeps the MLS choice for the map in one shared instance. The MLS list is read from configuration
 * once, when getInstance first builds the object. The current MLS id is read from the app
 * preferences on every call, so a change made through setCurrentMlsId shows at once.
 * filterAnnotations keeps the listings of the current MLS, and setFilteredAnnotations holds the
 * last such result for screens to read.
 */
package com.aldevex.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.config.AppConfig;
import com.aldevex.models.MLS;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Which MLS the map shows when MLS switching is on (mraMlsSwitchingEnabled): the configured MLS
 * list (mraMlsList), the current MLS (kept in APP_PREFS "currentMlsId" as text, as SecurityManager
 * saves the agent's MLS; the first MLS until one is chosen) and the annotations of the last search
 * that belong to it.
 */
public class DisplaySettings {

    private static DisplaySettings instance;

    private final List<MLS> mlsList = new ArrayList<>();
    private List<HomeAnnotation> filteredAnnotations = new ArrayList<>();

    private DisplaySettings() {
        for (Bundle bundle : AppConfig.getInstance().getBundleList("mraMlsList")) {
            mlsList.add(MLS.fromBundle(bundle));
        }
    }

    public static synchronized DisplaySettings getInstance() {
        if (instance == null)
            instance = new DisplaySettings();
        return instance;
    }

    public List<MLS> getMlsList() {
        return mlsList;
    }

    /**
     * -1 when no MLS is configured.
     */
    public int getCurrentMlsId() {
        int fallback = mlsList.isEmpty() ? -1 : mlsList.get(0).getId();
        // The id is stored as text; setCurrentMlsId writes it with String.valueOf, so parseInt
        // reads it back. With nothing stored and MLS ids 12 and 40 configured, the answer is 12.
        String mlsId = BaseApplication.getAppPreferences().getString("currentMlsId", "");
        return TextUtils.isEmpty(mlsId) ? fallback : Integer.parseInt(mlsId);
    }

    public void setCurrentMlsId(int mlsId) {
        BaseApplication.getAppPreferences().edit().putString("currentMlsId", String.valueOf(mlsId)).apply();
    }

    /**
     * HomeSpotter's name for the current MLS.
     */
    public int getSelectedMls() {
        return getCurrentMlsId();
    }

    public void setSelectedMls(int mlsId) {
        setCurrentMlsId(mlsId);
    }

    /**
     * Null when the current id is not a configured MLS.
     */
    public MLS getCurrentMls() {
        int id = getCurrentMlsId();
        // A stored id that has dropped out of the configured list gives null here, while
        // getCurrentMlsId still returns that id.
        for (MLS mls : mlsList) {
            if (mls.getId() == id)
                return mls;
        }
        return null;
    }

    public String getCurrentMlsName() {
        MLS mls = getCurrentMls();
        return mls != null ? mls.getName() : null;
    }

    /**
     * The annotations that belong to the current MLS or to none.
     */
    public List<HomeAnnotation> filterAnnotations(List<HomeAnnotation> annotations) {
        List<HomeAnnotation> filtered = new ArrayList<>();
        if (annotations == null)
            return filtered;
        int current = getCurrentMlsId();
        for (HomeAnnotation annotation : annotations) {
            // MLS-independent listings pass whatever the current id is. With current id 12,
            // listings of MLS 12, MLS 40 and an independent one give two results.
            if (annotation.isMlsIndependent() || annotation.getMlsId() == current)
                filtered.add(annotation);
        }
        return filtered;
    }

    public List<HomeAnnotation> getFilteredAnnotations() {
        return filteredAnnotations;
    }

    public void setFilteredAnnotations(List<HomeAnnotation> filteredAnnotations) {
        // Null is replaced with an empty list, so getFilteredAnnotations never returns null.
        this.filteredAnnotations = filteredAnnotations != null ? filteredAnnotations : new ArrayList<HomeAnnotation>();
    }

    /**
     * The office's number (mraOfficePhoneNumber) shown under office branding.
     */
    public String getOfficePhoneNumber() {
        return AppConfig.getInstance().getString("mraOfficePhoneNumber");
    }
}
