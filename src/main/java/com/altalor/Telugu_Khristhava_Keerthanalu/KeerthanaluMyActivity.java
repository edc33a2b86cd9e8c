/*
 * Declares the concrete reading activity, with all behaviour inherited from AbstractBookActivity.
 */
package com.altalor.Telugu_Khristhava_Keerthanalu;

import com.altalor.booklibrary.AbstractBookActivity;

public class KeerthanaluMyActivity extends AbstractBookActivity {

}
