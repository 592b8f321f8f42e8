/*
 * Sets the look of a pair of vote buttons from a vote status. A status of -1 highlights the down
 * button, 1 highlights the up button, and 0 or any other value shows both as neutral. Only the
 * backgrounds, left icons and text colors change.
 */
package com.SolsaLia.components;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.SolsaLia.R;

public class Styles {

    public static void toggleVoteButtons(Context context, Button btnUpVote, Button btnDownVote, Integer voteStatus) {
        // voteStatus is unboxed by the switch, so it must not be null.
        switch (voteStatus) {
            // User has voted down
            case -1:
                // A down vote keeps the gray background on both buttons and marks itself only with
                // the active icon and red text. An up vote also turns its own background green.
                btnUpVote.setBackgroundResource(R.drawable.button_gray);
                btnDownVote.setBackgroundResource(R.drawable.button_gray);
                btnUpVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_btn, 0, 0, 0);
                btnDownVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_down_btn_active, 0, 0, 0);
                btnUpVote.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                btnDownVote.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 1:
                btnUpVote.setBackgroundResource(R.drawable.button_green);
                btnDownVote.setBackgroundResource(R.drawable.button_gray);
                btnUpVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_btn_active, 0, 0, 0);
                btnDownVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_down_btn, 0, 0, 0);
                btnUpVote.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                btnDownVote.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                break;
            case 0:
            // Any value other than -1 and 1, such as 2, falls through to here and resets both
            // buttons.
            default:
                btnUpVote.setBackgroundResource(R.drawable.button_gray);
                btnDownVote.setBackgroundResource(R.drawable.button_gray);
                btnUpVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_btn, 0, 0, 0);
                btnDownVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_down_btn, 0, 0, 0);
                btnUpVote.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                btnDownVote.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                break;
        }
    }

}
