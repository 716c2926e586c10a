package com.dralatec.traceback.integration;

public final class BitShuffler {
	public static char[] shuffle(long key, char[] block) {
		char[] out = new char[block.length];
		int unshifted = 0;
		int shifted = 4;
		
		for(int bit = 0; bit < block.length; bit++) {
			if((((key >>> bit) & 1L) == 1L && unshifted < 4) || shifted >= out.length) {
				out[unshifted] = block[bit];
				unshifted++;
			}
			else {
				out[shifted] = block[bit];
				shifted++;
			}
		}
		return out;
	}
}
