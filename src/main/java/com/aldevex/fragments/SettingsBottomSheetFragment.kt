/*
 * A bottom sheet dialog that only inflates the settings layout. It adds no behavior of its own
 * beyond what BottomSheetDialogFragment provides.
 */
package com.aldevex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.aldevex.LayoutResources

class SettingsBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutResources.dialog_settings, container, false)
    }
}
