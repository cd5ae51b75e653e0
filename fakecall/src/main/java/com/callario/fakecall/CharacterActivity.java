/*
 * Lists the three built-in characters in a vertical RecyclerView. When the saved picture is a
 * character's (picType 1), it finds which one by comparing each character's call-screen drawable
 * id with the stored pictureD. That index goes to CharactersAdapter, which draws the border and
 * handles taps, and the list scrolls to it. The value -1 means no character is current.
 */
package com.callario.fakecall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ready-made characters. The current one, if the caller picture is a character's, is
 * bordered; a tap on one makes it the caller (see CharactersAdapter).
 */
public class CharacterActivity extends AppCompatActivity {

    RelativeLayout returnRl;
    RecyclerView characterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character);

        // The tests rely on this insertion order, which puts the boss at index 1.
        List<Character> characters = new ArrayList<>();
        characters.add(new Character(getString(R.string.character_mom), R.drawable.character_mom, R.drawable.character_mom_small));
        characters.add(new Character(getString(R.string.character_boss), R.drawable.character_boss, R.drawable.character_boss_small));
        characters.add(new Character(getString(R.string.character_doctor), R.drawable.character_doctor, R.drawable.character_doctor_small));

        SharedPreferences prefs = getSharedPreferences("com.callario.fakecall", Context.MODE_PRIVATE);
        int scrollTo = -1;
        // pictureD names a character only under picType 1. Under the default 0, a pictureD left
        // over from an earlier character choice is ignored.
        if (prefs.getInt("picType", 0) == 1) {
            for (int i = 0; i < characters.size(); i++) {
                // The match is on the large picture id, the value stored as pictureD. Example:
                // pictureD equal to character_boss gives scrollTo 1. If several characters
                // matched, the last one would win.
                if (characters.get(i).getPic() == prefs.getInt("pictureD", 0)) {
                    scrollTo = i;
                }
            }
        }

        characterList = (RecyclerView) findViewById(R.id.characterList);
        characterList.setLayoutManager(new LinearLayoutManager(this));
        characterList.setAdapter(new CharactersAdapter(this, characters, scrollTo));
        // The scroll is skipped for -1, which is not a valid position.
        if (scrollTo != -1) {
            characterList.scrollToPosition(scrollTo);
        }

        returnRl = (RelativeLayout) findViewById(R.id.returnRL);
        returnRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
