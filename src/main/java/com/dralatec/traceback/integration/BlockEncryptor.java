package com.dralatec.traceback.integration;

public final class BlockEncryptor {
	public static int[] encryptBlock(final char[] block, int[] key) {
		int y = (block[0] << 16) + block[1];
		int z = (block[2] << 16) + block[3];
		int[] out = new int[2];

		//  permute keys
		reverseArray(key);
		
		for (int i = 0; i < 16; i++) {
			
			// encrypt block using key 
			int tmp = y ^ key[i];
			EventPayload payload = EventPayload.instance;
			int tmp1 = (payload.tables[0][(tmp >>> 24)&0xff] + payload.tables[1][(tmp >>> 16)&0xff]);
			int tmp2 = tmp1 ^ payload.tables[2][(tmp >>> 8)&0xff];
			int tmp3 = payload.tables[3][tmp&0xff] + tmp2;
			y = z ^ tmp3;
			z = tmp;
		} 

		y = y ^ key[16];
		z = z ^ key[17];
		
		out[0] = z;
		out[1] = y; 

		block[0] = (char) ((out[0] >>> 16) & 0xffff);
		block[1] = (char) ((out[0]) & 0xffff);
		block[2] = (char) ((out[1] >>> 16) & 0xffff);
		block[3] = (char) ((out[1]) & 0xffff);
		
		// restore ordering of keys
		reverseArray(key);
		return out;
	}	
	
	private static void reverseArray(final int[] key) {
		for (int i = 0; i < key.length / 2; i++) {
			int temp = key[i];
			key[i] = key[key.length - i - 1];
			key[key.length - i - 1] = temp;
		}
	}
}
