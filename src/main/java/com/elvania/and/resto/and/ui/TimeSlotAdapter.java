/*
 * Binds TimeSlot items to checkboxes in a RecyclerView and moves a single selection between them.
 * A click marks the new slot, clears the previous one, tells TimeSelectorFragment through
 * onSlotClicked and rebinds every row so each checkbox mirrors its slot's selected flag.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.util.TimeSlot;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder>{

    private ArrayList<TimeSlot> slots;

    /**
     * Row count comes from the size argument, not slots.size(), so it must not exceed the list
     * length.
     */
    public int itemCount;
    TimeSelectorFragment fragment;
    private Context context;
    /**
     * -1 means no slot is selected; initPostion sets the starting value without touching any
     * slot's flag.
     */
    private int selectedPosition = -1;

    public TimeSlotAdapter(TimeSelectorFragment fragment, ArrayList<TimeSlot> slots, int size, int initPostion) {
        this.fragment = fragment;
        this.slots=slots;
        this.context = fragment.getActivity();
        this.itemCount = size;
        this.selectedPosition = initPostion;
    }
    /* VIEW HOLDER */
    public class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        CheckBox slotCheckBox;

        public TimeSlotViewHolder(View view) {
            super(view);
            slotCheckBox =  view.findViewById(R.id.txtTimeSlot);
            slotCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // -1 means the holder is no longer bound to an adapter position, so the click
                    // is ignored.
                    if(position == -1) return;

                    // The checkbox toggles itself on click, so re-clicking the selected slot would
                    // uncheck it; re-checking it keeps a choice always present.
                    if(selectedPosition == getAdapterPosition()) {
                        slotCheckBox.setChecked(true);
                        return;
                    } else {
                        TimeSlot slot = slots.get(position);
                        slot.setSelected(true);
                        // Example: with slot 2 selected, clicking slot 5 sets slot 5 true and slot
                        // 2 false, and selectedPosition becomes 5.
                        if(selectedPosition != -1) {
                            TimeSlot prevSlot = slots.get(selectedPosition);
                            prevSlot.setSelected(false);
                        }
                        fragment.onSlotClicked(slot);
                        selectedPosition = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeslot_list, parent, false);

        return new TimeSlotViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder holder, int position) {
        TimeSlot slot = slots.get(position);
        holder.slotCheckBox.setText(slot.getLabel());
        holder.slotCheckBox.setTag(slot.getTime());
        holder.slotCheckBox.setChecked(slot.isSelected());
        Typeface typeFace = AppUtil.loadTypeface(context, "poppins-regular.ttf");
        holder.slotCheckBox.setTypeface(typeFace);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
