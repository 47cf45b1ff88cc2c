/*
 * Plain data holder for one menu entry: a title, a numeric menu_id, a niveau string and a flag
 * marking the entry as a playlist.
 */
package com.welnevia.mathsvideos.menu;

public class ItemMenu{

    public String title = "";
    public boolean playlist = false;
    public String niveau = "";
    public int menu_id;

    public ItemMenu(){

    }

    public ItemMenu(String title, int id, String niveau, boolean playlist){
        this.title = title;
        this.menu_id = id;
        this.niveau = niveau;
        this.playlist = playlist;

    }
}
