/*
 * Base fragment that builds its view binding with the inflate function passed to the constructor.
 * On each view creation it also shows or hides the host activity's action bar. The binding exists
 * only between onCreateView and onDestroyView.
 */
package eu.lanmetix.coreapp.core.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

abstract class ViewBindingFragment<VB : ViewBinding>(
    private val inflate: (inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) -> VB
) : Fragment() {

    private var _binding: VB? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    protected open val hideToolbar: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Only an AppCompatActivity with a support action bar is affected; other hosts skip the
        // toggle.
        val activity: FragmentActivity = requireActivity()
        (activity as? AppCompatActivity)?.supportActionBar?.also {
            if (hideToolbar) it.hide() else it.show()
        }

        // Passing false leaves attaching the root to the fragment machinery.
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops its view references, because the fragment can outlive its
        // view.
        _binding = null
    }
}
