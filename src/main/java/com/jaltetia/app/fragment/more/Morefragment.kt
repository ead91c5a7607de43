/*
 * Shows the "More" menu screen as a set of cards. onCreateView inflates the binding and initCom
 * wires every card's click handler, and onResume then chooses between the sign-in and profile
 * cards from the stored "pref_login" flag. Each card click does one of three things: it starts an
 * activity, shows an info dialog, or swaps in another fragment in R.id.container with a back-stack
 * entry. The binding is valid only between onCreateView and onDestroyView.
 */
package com.jaltetia.app.fragment.more

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jaltetia.app.R
import com.jaltetia.app.activity.LoginActivity
import com.jaltetia.app.activity.Subscribe2Activity
import com.jaltetia.app.databinding.FragmentMoreBinding
import com.mobile.b2brechargeforum.prefrence.PrefManager
import com.mobile.b2brechargeforum.utils.AppUtilsCommon

class Morefragment : Fragment() {


    private var _binding: FragmentMoreBinding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView, so use it only while the
     * view exists.
     */
    private val binding get() = _binding!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        _binding = FragmentMoreBinding.inflate(inflater, container, false)

        initCom()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, not once in initCom, so returning from LoginActivity
        // after signing in shows the profile card instead of the sign-in card.
        if (PrefManager.getBoolean(requireContext(), "pref_login")) {
            binding.cardSignIn.visibility = View.GONE
            binding.cardProfile.visibility = View.VISIBLE
        } else {
            binding.cardSignIn.visibility = View.VISIBLE
            binding.cardProfile.visibility = View.GONE
        }
    }

    private fun initCom() {

        requireActivity().title = getString(R.string.txt_more)
        binding.cardSignIn.setOnClickListener {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
        }
        binding.cardBlog.setOnClickListener {
            // Passing true adds a back-stack entry, so Back pops the blog screen and restores this
            // menu.
            parentFragmentManager.replaceFragment(Blogfragment(), true)
        }
        binding.cardProfile.setOnClickListener {
            parentFragmentManager.replaceFragment(ProfileFragment(), true)
        }
        binding.cardAboutUs.setOnClickListener {
            // The about text comes from the stored "pref_about_us" preference at click time, not
            // from a network call.
            AppUtilsCommon.showInfoDialog(
                requireContext(),
                getString(R.string.aboutus),
                PrefManager.getString(requireContext(), "pref_about_us")
            )
        }
        binding.cardContactUs.setOnClickListener {
            parentFragmentManager.replaceFragment(ContactUsFragment(), true)
        }
        binding.cardPrivacyPolicy.setOnClickListener {
            parentFragmentManager.replaceFragment(PrivacyPolicyFragment(), true)
        }

        binding.cardDevices.setOnClickListener {
            parentFragmentManager.replaceFragment(DevicesFragment(), true)
        }
        binding.cardSubscription.setOnClickListener {
            // The "isBack" extra is set to true for Subscribe2Activity.
            startActivity(
                Intent(
                    requireContext(),
                    Subscribe2Activity::class.java
                ).putExtra("isBack", true)
            )
        }
    }

    /**
     * This extension is declared inside the class, so only code in this fragment can call it. The
     * default of false replaces the screen without a way back.
     */
    fun FragmentManager.replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean = false
    ) {
        val transaction = beginTransaction()
        transaction.replace(R.id.container, fragment) // Replace current fragment
        if (addToBackStack) {
            transaction.addToBackStack(null) // Add to backstack if true
        }
        // commit schedules the transaction to run later, so the new fragment is not in place by
        // the time this returns.
        transaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null // Clear binding to avoid memory leaks
    }


}
