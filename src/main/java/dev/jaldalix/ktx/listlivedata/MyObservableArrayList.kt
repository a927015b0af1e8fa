/*
 * An ObservableArrayList subclass that adds no members of its own.
 */
package dev.jaldalix.ktx.listlivedata

import androidx.databinding.ObservableArrayList

class MyObservableArrayList<T> : ObservableArrayList<T>()
