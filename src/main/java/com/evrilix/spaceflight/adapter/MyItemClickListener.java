/*
 * Callback for an item click that passes the clicked view and one string value.
 */
package com.evrilix.spaceflight.adapter;

import android.view.View;

public  interface MyItemClickListener 
{ 
		  
		        void onItemClick(View view, String chengShu); 
		  
}
