/*
 * Holds only DotType, the marker kinds a timeline row can use.
 */
package com.aldevex.listingdetails.models;

/**
 * A row of a listing's history timeline; its dot says how it joins the rows around it.
 */
public class HistoryRowData {

    public enum DotType {
        None,
        Start,
        Both,
        End
    }
}
