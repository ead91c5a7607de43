/*
 * Inflates the static charging-station layout, sets the activity title and hides the up arrow,
 * since this is a top-level tab.
 */
package com.jaltetia.app.fragment.evstation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jaltetia.app.R

/**
 * The charging-station tab.
 */
class EVStationFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        requireActivity().title = getString(R.string.charging_station)
        // false lets the fragment manager, not the inflater, attach the view.
        return inflater.inflate(R.layout.fragment_ev_station, container, false)
    }
}
