/*
 * Inflates the outlined text-edit layout with no activity and attaches the generated binding to
 * that root view. It sets a TextEditItem as the binding's item variable and forces the bindings to
 * run, then checks the text in both directions on the layout's EditText.
 */
package com.aldevex.uikit

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.MutableLiveData
import com.aldevex.BR
import com.aldevex.R
import com.aldevex.databinding.TextInputBinding2
import com.aldevex.ui.epoxy.TextEditItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The outlined text field (a contact's notes) is bound both ways: it shows the item's text, and
 * what is typed goes back into that LiveData.
 */
@RunWith(RobolectricTestRunner::class)
class TextEditBindingTest {
    @Test
    fun typedTextReachesTheItem() {
        // TextInputLayout inflates only under a MaterialComponents theme, so the application
        // context is wrapped in one.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light_NoActionBar)
        val root = LayoutInflater.from(context).inflate(R.layout.component_text_edit_outlined_box, null)
        val binding = TextInputBinding2(object : DataBindingComponent {}, root)
        val text = MutableLiveData("Call back")
        binding.setVariable(BR.item, TextEditItem(text = text))
        // Bindings otherwise wait for the next frame; running them now puts the LiveData's text
        // into the field before the first check.
        binding.executePendingBindings()
        val editText = (binding.root as com.google.android.material.textfield.TextInputLayout).editText!!

        assertEquals("Call back", editText.text.toString())
        editText.setText("Call back on Monday")
        assertEquals("Call back on Monday", text.value)
    }
}
