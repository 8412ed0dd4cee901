/*
 * A String list whose contains compares each element with the argument's toString, so an Integer 5
 * matches "5".
 */
package com.cynonia.util.commons;

import java.util.ArrayList;

public class ArrayListString extends ArrayList<String>{

    @Override
    public boolean contains(Object o) {
        for (String s: this){
            if (s.equals(o.toString())){
                return true;
            }
        }
        return false;
    }
    
}
