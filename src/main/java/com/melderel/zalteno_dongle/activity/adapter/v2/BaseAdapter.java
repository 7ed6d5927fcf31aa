/*
 * Shared base for JSON-backed RecyclerView adapters: it builds one LayoutInflater from the
 * constructor's context for subclasses to inflate rows with, and makes each subclass accept its
 * data as a JSONArray through setData.
 */
package com.melderel.zalteno_dongle.activity.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public LayoutInflater inflater;

    public BaseAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public abstract void setData(JSONArray data);
}
