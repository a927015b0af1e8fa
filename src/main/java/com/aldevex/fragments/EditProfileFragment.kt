/*
 * Shows the agent's photo and name from the app preferences and lets the agent replace the photo.
 * The button starts an image picker. onActivityResult copies the picked image into a cache file
 * and opens CropPhotoFragment on it. Once the new photo is in place, setAgentPhoto shows its
 * bitmap in the view kept in rootView.
 */
package com.aldevex.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.widgets.WebImage
import java.io.File

/**
 * The signed-in agent's own profile, for editing its photo: the agent picks an image, which
 * CropPhotoFragment crops and uploads. The photo and the button take part in the shared element
 * transition from the profile ("agentImage", "actionButton").
 */
class EditProfileFragment : BaseDialogFragment() {

    /**
     * Kept so that setAgentPhoto can reach the photo after creation. Before the view exists,
     * setAgentPhoto does nothing.
     */
    private var rootView: View? = null

    override fun getFragmentTag(): String = TAG

    override val layoutId: Int
        get() = R.string.edit_profile

    override val plainContainerId: Int
        get() = -9999

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        rootView = view
        // Missing preferences give an empty photo URL and an empty name.
        val prefs = BaseApplication.appPreferences
        view.findViewById<WebImage>(R.id.agent_photo)?.apply {
            transitionName = "agentImage"
            setImageUrl(prefs.getString("agentPhoto", ""))
        }
        view.findViewById<TextView>(R.id.agent_name)?.text = prefs.getString("agentName", "")
        view.findViewById<View>(R.id.btn_change_photo)?.apply {
            transitionName = "actionButton"
            // The button's transition name pairs it with the profile's button during the shared
            // element transition.
            setOnClickListener {
                // The fragment's own call: inside apply, View's startActivityForResult would take the result.
                this@EditProfileFragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO)
            }
        }
        return view
    }

    /**
     * The picked image is copied to the cache, where the crop screen reads it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other request codes, a cancelled pick, or a result without a URI end here.
        if (requestCode != PICK_PHOTO || resultCode != Activity.RESULT_OK || uri == null) return
        // Every pick overwrites the same cache file.
        val file = File(requireContext().cacheDir, "agent_photo")
        // When the resolver gives no stream, nothing is copied and the crop screen does not open.
        // use closes both streams even if the copy throws.
        requireContext().contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        } ?: return
        FragmentNavigator.showFragment(parentFragmentManager, CropPhotoFragment.newInstance(file))
    }

    /**
     * Shows the photo just uploaded, without loading it again.
     */
    fun setAgentPhoto(bitmap: Bitmap) {
        rootView?.findViewById<WebImage>(R.id.agent_photo)?.setImageBitmap(bitmap)
    }

    companion object {
        @JvmField
        val TAG: String = EditProfileFragment::class.java.simpleName

        private const val PICK_PHOTO = 1

        @JvmStatic
        fun newInstance(): EditProfileFragment = EditProfileFragment()
    }
}
