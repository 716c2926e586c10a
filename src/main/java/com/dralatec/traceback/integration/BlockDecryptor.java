package com.dralatec.traceback.integration;

public final class BlockDecryptor {
	public static void decryptBlock(char[] block, char key1, char key2, char key3, char key4) {
		for(char delta = 0xe370, round = 0; round < 16; round++) {
			block[1] -= (block[0] + delta) ^ ((block[0] << 4) + key3) ^ ((block[0] >>> 5) + key4);
			block[0] -= (block[1] + delta) ^ ((block[1] << 4) + key1) ^ ((block[1] >>> 5) + key2);
			delta -= 40503;
		}	
	}
}
