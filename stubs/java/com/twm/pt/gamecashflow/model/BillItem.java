// Stand-in for Taiwan Mobile's game cash-flow SDK: a paid bill and its transaction number. The
// stand-in SDK never pays, so it makes none.
package com.twm.pt.gamecashflow.model;

public class BillItem {

	private String trans_no;

	public String getTrans_no() {
		return trans_no;
	}
}
