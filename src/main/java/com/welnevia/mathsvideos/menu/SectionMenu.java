/*
 * Groups ItemMenu entries under one section title, kept in insertion order in a public list that
 * get_items returns directly.
 */
package com.welnevia.mathsvideos.menu;

import java.util.ArrayList;

public class SectionMenu {

    public String title;
    public ArrayList<ItemMenu> arr_items;

    public SectionMenu(){

    }

    /**
     * Only this constructor creates arr_items, which addItem and get_items rely on.
     */
    public SectionMenu(String title){
        this.title = title;
        this.arr_items = new ArrayList<ItemMenu>();
    }

    public void addItem(ItemMenu item){
        this.arr_items.add(item);
    }

    public ArrayList<ItemMenu> get_items(){
        return arr_items;
    }

}
