/*
 * Hosts a LikeFragment in the id_fragment_content container of the activity_like layout.
 */
package com.drabedex.module.like.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.like.LikeFragment;
import com.drabedex.module.like.R;

public class LikeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
		addLikeFragment();

	}
	
	private void addLikeFragment(){
		FragmentManager fragmentManager =getSupportFragmentManager();
		Fragment fragment =fragmentManager.findFragmentById(R.id.id_fragment_content);
		// The lookup finds a fragment that the FragmentManager restored after recreation, so a new
		// one is added only when none is present and no duplicate is stacked.
		// commitAllowingStateLoss lets the commit go through even after state has been saved.
		if(fragment==null){
			LikeFragment likeFragment =new LikeFragment();
			fragmentManager.beginTransaction().add(R.id.id_fragment_content, likeFragment).commitAllowingStateLoss();
		}
	}

}
