/*
 * Shows this device's meet: its topic, a participant list that reloads on each roster event, and a
 * Leave button. The screen closes itself when a self event with id 257 arrives. Everything is read
 * from LiveMeetManager's singleton. The fragment listens on MxMeetBusProvider from view creation
 * until onDestroyView.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantsAdapter;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

/**
 * The meet of this device: its topic, its participants as they come and go, and Leave (which ends
 * it for a host). The screen closes when the meet ends for this device.
 */
public class LiveMeetFragment extends MXFragment {
    private ParticipantsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        // Null when no meet is running, since LiveMeetManager clears it when the session ends; the
        // topic then keeps the layout's text.
        String binderId = LiveMeetManager.getInst().getMeetBinderId();
        if (binderId != null) {
            ((TextView) mRootView.findViewById(R.id.tv_meet_topic)).setText(UserBinder.of(binderId).getName());
        }
        RecyclerView list = (RecyclerView) mRootView.findViewById(R.id.meet_participants);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ParticipantsAdapter(getContext());
        list.setAdapter(adapter);
        // Gives an empty list when there is no meet binder, so the list just starts empty.
        adapter.setParticipants(LiveMeetManager.getInst().getAllParticipants());
        mRootView.findViewById(R.id.btn_meet_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, a host ends the meet for everyone and others only leave
                // it; any close comes through onSelfEvent.
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
        // Registered only after the adapter exists, because onRosterEvent uses it at once.
        MxMeetBusProvider.register(this);
        return mRootView;
    }

    @Subscribe
    public void onRosterEvent(MxMeetBusProvider.MeetRosterEvent event) {
        // Reloads every participant from the manager rather than applying only the event's roster
        // item.
        adapter.setParticipants(LiveMeetManager.getInst().getAllParticipants());
    }

    @Subscribe
    public void onSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        FragmentActivity activity = getActivity();
        // The activity is null once detached, and isFinishing keeps it from being finished twice.
        if (event.getId() == 257 && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so no event reaches an adapter whose list is gone.
        MxMeetBusProvider.unregister(this);
        super.onDestroyView();
    }
}
