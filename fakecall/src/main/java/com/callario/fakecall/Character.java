package com.callario.fakecall;

/**
 * A ready-made caller: its name, the picture shown on the call screen (pic) and the one shown in
 * the character list (small_pic), both drawable resource ids.
 */
public class Character {

    private final String name;
    private final int pic;
    private final int small_pic;

    public Character(String name, int pic, int small_pic) {
        this.name = name;
        this.pic = pic;
        this.small_pic = small_pic;
    }

    public String getName() {
        return name;
    }

    public int getPic() {
        return pic;
    }

    public int getSmall_pic() {
        return small_pic;
    }
}
