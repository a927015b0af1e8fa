/*
 * Five distinct ids, 0 to 4, with every alias taking its value from another BR field, so
 * compare-by-id code treats aliases as one variable.
 */
package com.aldevex;

/**
 * Ids of the data-binding variables that the layouts declare, as the data-binding compiler
 * numbers them (_all is 0). The generated bindings and their callers name one variable in several
 * ways; those names share the variable's id: the whole-object change (_all, all, observable), the
 * bound item (item, chatMessageItem, model) and its click handlers (handlers, adapter,
 * clickHandler, handler, itemAdapter, itemHandler).
 */
public class BR {
  public static final int _all = 0;
  /**
   * BR.handlers is a qualified constant, so Java allows the forward reference and adapter is 1,
   * not 0.
   */
  public static final int adapter = BR.handlers;
  public static final int all = BR._all;
  public static final int chatMessageItem = BR.item;
  public static final int clickHandler = BR.handlers;
  public static final int handler = BR.handlers;
  public static final int handlers = 1;
  public static final int item = 2;
  public static final int itemAdapter = BR.handlers;
  public static final int itemHandler = BR.handlers;
  public static final int loading = 3;
  public static final int model = BR.item;
  public static final int observable = BR._all;
  /**
   * viewModel (4) and loading (3) have no aliases.
   */
  public static final int viewModel = 4;
}
