/*
 * An abstract subclass of ButtonModel that adds no members and keeps its binding.
 */
package com.aldevex.ui.epoxy

abstract class ButtonModelBase : ButtonModel()
