/*
 * Binds a list of Character entries to rows that show each name and small picture, and outlines
 * the row whose index equals scrollTo. Tapping a row writes three values into the
 * com.callario.fakecall preferences, which MainActivity and RingtoneActivity also open: the caller
 * name, the picture resource, and a picture type of 1. It then confirms with a toast, outlines the
 * tapped row and finishes the hosting Activity two seconds later. The given Context must therefore
 * be an Activity.
 */
package com.callario.fakecall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CharactersAdapter extends RecyclerView.Adapter<CharactersAdapter.MyViewHolder> {

    List<Character> characters;
    Context context;
    /**
     * Index of the row to outline; -1 outlines none.
     */
    int scrollTo;

    public CharactersAdapter(Context context, List<Character> characters, int scrollTo) {
        this.context = context;
        this.characters = characters;
        this.scrollTo = scrollTo;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.character_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Highlight only the currently selected character
        if(scrollTo != -1) {
            // Both else branches clear the background because holders are recycled, so a holder
            // bound earlier at scrollTo would otherwise keep its border at another position.
            if (scrollTo == position) {
                holder.characterLn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.character_border));
            } else {
                holder.characterLn.setBackgroundDrawable(null);
            }
        } else {
            holder.characterLn.setBackgroundDrawable(null);
        }

        holder.name.setText(characters.get(position).getName());
        // The list shows getSmall_pic, while a tap stores getPic; both are drawable resource ids.
        holder.picture.setImageDrawable(context.getResources().getDrawable(characters.get(position).getSmall_pic()));
        holder.characterLn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences prefs = context.getSharedPreferences(
                        "com.callario.fakecall", Context.MODE_PRIVATE);

                // These are three separate edits; apply writes each to disk asynchronously but
                // updates the in-memory values at once.
                prefs.edit().putString("callerName",characters.get(position).getName()).apply();
                prefs.edit().putInt("pictureD",characters.get(position).getPic()).apply();
                prefs.edit().putInt("picType",1).apply();

                Toast.makeText(context,context.getResources().getString(R.string.character_set) +
                        " " + characters.get(position).getName(),Toast.LENGTH_SHORT).show();

                holder.characterLn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.character_border));

                // The Handler is created inside the click, which runs on the main thread, so the
                // delayed finish also runs there after the 2000 ms toast window.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)context).finish();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public int getItemCount() {
        return characters.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView picture;
        TextView name;
        LinearLayout characterLn;

        public MyViewHolder(View view) {
            super(view);
            picture = (CircleImageView) view.findViewById(R.id.picture);
            name = (TextView) view.findViewById(R.id.name);
            characterLn = (LinearLayout) view.findViewById(R.id.characterLn);
        }
    }
}
