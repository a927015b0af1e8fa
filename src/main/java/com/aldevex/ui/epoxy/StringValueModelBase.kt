/*
 * An abstract subclass of StringValueModel that adds no members and keeps its binding.
 */
package com.aldevex.ui.epoxy

abstract class StringValueModelBase : StringValueModel()
