/*
 * A single-choice list of times, where each row shows a LocalTime next to a radio button and the
 * adapter tracks one selected index. Tapping a row that is not already selected updates the index
 * and rebinds every row, so only that row stays checked. If a listener is set, the tap also
 * reports the time and saves it as text in the "TimeSelection" shared preferences under
 * "selectedTime".
 */
package com.zenlenor.mostaza.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;

import java.time.LocalTime;
import java.util.List;

public class RetirementTimeAdapter extends RecyclerView.Adapter<RetirementTimeAdapter.ViewHolder> {

    /**
     * Starts as NO_POSITION, so no row is checked until the user taps one.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private List<LocalTime> hoursList;
    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(LocalTime selectedTime);
    }

    public RetirementTimeAdapter(List<LocalTime> hoursList) {
        this.hoursList = hoursList;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_retirement_time, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LocalTime localTime = hoursList.get(position);
        // LocalTime.toString gives HH:mm when seconds are zero, for example 13:30, and HH:mm:ss
        // otherwise.
        holder.textView.setText(localTime.toString());
        // The checked state is set on every bind because holders are recycled, and a reused row
        // would otherwise keep the check from an earlier position.
        holder.radioButton.setChecked(position == selectedPosition);

        // The lambda captures the position from this bind and replaces the listener set by any
        // earlier bind.
        holder.radioButton.setOnClickListener(view -> {
            // Tapping the row that is already selected does nothing.
            if (selectedPosition != position) {
                selectedPosition = position;
                // Rebinding every row unchecks the previously selected radio button.
                notifyDataSetChanged();
                // The time is reported and saved only when a listener is set. Without one, only
                // the on-screen selection changes.
                if (listener != null) {
                    listener.onTimeSelected(localTime);
                    Log.d("ASAS", "time "+localTime);
                    SharedPreferences sharedPreferences = holder.itemView.getContext().getSharedPreferences("TimeSelection", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("selectedTime", localTime.toString());
                    // apply writes to disk asynchronously, so the call does not block the click.
                    editor.apply();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hoursList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RadioButton radioButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            radioButton = itemView.findViewById(R.id.radioButton);
        }
    }

}
