/*
 * Plain mutable holder of byte, boolean and int settings with public fields and no logic;
 * loadGroups stores an array of these as eopRecords, and toString shows only the eop flag.
 */
package app.cep;

public class EopInfo {
	public byte f_A;
	public byte f_B;
	public byte f_C;
	public byte f_D;
	public byte f_E;
	public byte unary_valueFunc;
	public byte d_query;
	public boolean g_query;
	public boolean h_query;
	public boolean aggrFunc;
	public byte path_width;
	public byte path_limit;
	public boolean d_nseg;
	public boolean g_nseg;
	public boolean h_nseg;
	public boolean func_inject;
	public boolean eop;
	public boolean unary_prevFunc;
	public byte modA;
	public byte modB;
	public byte modC;
	public byte modD;
	public byte keyXCmp_valueFunc;
	public boolean unary_odata;
	public int cycles_pds;
	public int throttle_pds;
	public int throttle_limit;
	public int throttle_positiveLimit;
	public byte path_k;
	public byte path_v;
	public byte path_s;
	public byte path_m;

	@Override
	public String toString() {
		return "eop: " + eop;
	}
}
