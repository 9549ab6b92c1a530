package com.torritix.host.card;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.fenrinia.bluetooth43.BLECommon;
import com.fenrinia.bluetooth43.Des;
import com.fenrinia.bluetooth43.Md5;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the BLE CA-SIM card module, a device that can't be had. It answers the phone's
 * framed APDUs from what it holds, as the card would.
 *
 * Defaults: address 00:11:22:33:AA:01, pairing code "12345678" (sent as its ASCII bytes), domain
 * password "123456" (the card keeps MD5 of it, 3 tries, then blocked), card id 8600000000000001,
 * a new RSA-1024 key pair per card, section key 16 x FF, Sunfare memory blank (all FF).
 * Public key (E8 84), after an 8-byte head 01 00 04 00 00 80 00 04: modulus (128 bytes), then the
 * public exponent (4 bytes, 00010001), all hex. Signature (E8 8A, data 0080 0001 block128): the
 * block is PKCS#1 v1.5 type 1 over the raw challenge bytes; the card answers block^d mod n as
 * 128 bytes, so RSA/ECB/PKCS1Padding DECRYPT with the public key gives back the challenge.
 * Sunfare sections of 128 bytes: 0 door table (0-1 swipe count, 16-31 server response), 1-19 key
 * table (120 ids of 4 bytes, then 120 records of 16), 20-59 swipe records (8 bytes: door id 4,
 * time 4 in seconds), 62 old key directory.
 */
public class SimulatedCaSim {
	public static final String ADDRESS = "00:11:22:33:AA:01";
	public static final String PAIRING_CODE = "12345678";
	public static final String PASSWORD = "123456";
	public static final String CARD_ID = "8600000000000001";
	static final UUID SERVICE = UUID.fromString("00001866-0000-1000-8000-00805f9b34fb");
	static final UUID CHARACTERISTIC = UUID.fromString("00002a88-0000-1000-8000-00805f9b34fb");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final byte[] DOMAIN = BLECommon.hexStringToBytes("99887766554433221199887766554433");
	private static final byte[] SUNFARE_AID = BLECommon.hexStringToBytes("53756E66617265446174612041707000");
	/** Device info: version 1.0, card type 2 (CLA 90), 2 reserved. */
	private static final byte[] INFO = { 0x01, 0x00, 0x00, 0x02, 0x00, 0x00 };
	private static final byte[] OK = { (byte) 0x90, 0x00 };
	/** Cards the phone can find by a scan, by address. */
	static final Map<String, SimulatedCaSim> inReach = new ConcurrentHashMap<>();

	public final String address;
	/** Null = no pairing code set on the card (answers 8E FF). */
	public String pairingCode = PAIRING_CODE;
	public byte[] cardId = BLECommon.hexStringToBytes(CARD_ID);
	public final KeyPair keys;
	public byte[] sectionKey = BLECommon.hexStringToBytes("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
	public final byte[][] sections = new byte[64][128];
	private final byte[][] phones = new byte[9][38];
	private byte[] passwordMd5 = Md5.MD5(PASSWORD.getBytes(), 16);
	private int triesLeft = 3;
	private byte[] boundUuid;
	private boolean verified, selected;
	private final byte[] challenge = new byte[16];
	private byte[] sunfareRandom = new byte[8];
	private final SecureRandom random = new SecureRandom();
	private BluetoothGatt gatt;
	private BluetoothGattCallback callback;
	private final ByteArrayOutputStream in = new ByteArrayOutputStream();
	private final ArrayList<byte[]> reply = new ArrayList<>();
	/** The characteristics of this card's links: a phone sends a write by its characteristic's own link. */
	private final Set<BluetoothGattCharacteristic> characteristics = ConcurrentHashMap.newKeySet();

	public SimulatedCaSim(String address) {
		this.address = address;
		for (byte[] s : sections) {
			Arrays.fill(s, (byte) 0xFF);
		}
		for (byte[] p : phones) {
			Arrays.fill(p, (byte) 0xFF);
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Only this card is in reach of a scan. */
	public static void putInReach(SimulatedCaSim card) {
		inReach.clear();
		inReach.put(card.address, card);
	}

	public synchronized void setPassword(String password) {
		passwordMd5 = Md5.MD5(password.getBytes(), 16);
		triesLeft = 3;
	}

	public int triesLeft() {
		return triesLeft;
	}

	/** The hex the card hands out after its 8-byte head: modulus, then exponent. */
	public String publicKeyHex() {
		RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
		return BLECommon.bytesToHexString(fixed(pub.getModulus(), 128))
				+ BLECommon.bytesToHexString(fixed(pub.getPublicExponent(), 4));
	}

	/** A swipe at a door reader: the record goes after the others and the count goes up. */
	public synchronized void swipe(byte[] doorId, long seconds) {
		int count = (sections[0][0] & 0xFF) << 8 | (sections[0][1] & 0xFF);
		count = count > 640 ? 0 : count;
		System.arraycopy(doorId, 0, sections[20 + count / 16], 8 * (count % 16), 4);
		System.arraycopy(BLECommon.longToByteArray(seconds), 4, sections[20 + count / 16], 8 * (count % 16) + 4, 4);
		sections[0][0] = (byte) (++count >> 8);
		sections[0][1] = (byte) count;
	}

	/** The card leaves the BLE mode: it tells the phone (control frame 0x14). */
	public synchronized void changeMode() {
		send(control(0x14, new byte[0]));
	}

	synchronized void attach(BluetoothGatt gatt, final ShadowCardGatt shadow, BluetoothGattCallback callback) {
		this.gatt = gatt;
		this.callback = callback;
		verified = selected = false;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		characteristics.add(characteristic);
		shadow.addDiscoverableService(service);
		new Handler(Looper.getMainLooper()).post(shadow::connectNow);
	}

	boolean owns(BluetoothGattCharacteristic characteristic) {
		return characteristics.contains(characteristic);
	}

	synchronized void detach() {
		verified = selected = false;
		callback = null;
	}

	/** One bag or control frame written by the phone: each is acknowledged with its head. */
	synchronized void receive(byte[] frame) {
		int[] head = BLECommon.OperReceiveHead(frame);
		send(control(0, Arrays.copyOf(frame, 2)));
		if (head[0] == 1) {
			for (int i = 0; i < reply.size(); i++) {
				if (head[3] == 0x08 || head[3] == 0x0C && indexOf(frame, i)) {
					send(reply.get(i));
				}
			}
			return;
		}
		if (head[2] == 0) {
			in.reset();
		}
		in.write(frame, 2, head[4]);
		if (head[2] < head[1] - 1) {
			return;
		}
		byte[] message = in.toByteArray();
		int n = message.length - 2;
		if (!Arrays.equals(check(message, n), Arrays.copyOfRange(message, n, n + 2))) {
			send(control(0x04, new byte[0]));
			return;
		}
		byte[] answer = answer(Arrays.copyOf(message, n));
		byte[] out = concat(answer, check(answer, answer.length));
		reply.clear();
		int total = (out.length + 17) / 18;
		for (int i = 0; i < total; i++) {
			byte[] part = Arrays.copyOfRange(out, 18 * i, Math.min(out.length, 18 * i + 18));
			reply.add(concat(BLECommon.OperSendHead(new int[] { 0, total, i, 0, part.length }), part));
		}
		for (byte[] bag : reply) {
			send(bag);
		}
	}

	private static boolean indexOf(byte[] frame, int index) {
		for (int i = 2; i < frame.length; i++) {
			if (frame[i] == index) {
				return true;
			}
		}
		return false;
	}

	/** 8-bit sum and XOR of the first n bytes. */
	private static byte[] check(byte[] data, int n) {
		byte[] c = new byte[2];
		for (int i = 0; i < n; i++) {
			c[0] += data[i];
			c[1] ^= data[i];
		}
		return c;
	}

	private static byte[] control(int cmd, byte[] payload) {
		return concat(BLECommon.OperSendHead(new int[] { 1, 0, 0, cmd, payload.length }), payload);
	}

	private void send(byte[] frame) {
		if (callback != null) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC, 0, 0);
			c.setValue(frame);
			callback.onCharacteristicChanged(gatt, c);
		}
	}

	/** The answer to one APDU: data, then SW1 SW2. */
	private byte[] answer(byte[] apdu) {
		int command = (apdu[0] & 0xFF) << 8 | (apdu[1] & 0xFF);
		int p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF, le = apdu[4] & 0xFF;
		byte[] data = Arrays.copyOfRange(apdu, 5, apdu.length);
		try {
			if (command == 0x90E8) {
				return verify(Arrays.copyOf(data, p1), Arrays.copyOfRange(data, p1, p1 + 16));
			}
			if (!verified) {
				return sw(0x6985);
			}
			switch (command) {
			case 0xE872:
				return selectDomain(Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, 32));
			case 0xE884:
				RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
				return !selected ? sw(0x6982) : concat(BLECommon.hexStringToBytes("0100040000800004"),
						fixed(pub.getModulus(), 128), fixed(pub.getPublicExponent(), 4), OK);
			case 0xE88A:
				RSAPrivateKey key = (RSAPrivateKey) keys.getPrivate();
				BigInteger block = new BigInteger(1, Arrays.copyOfRange(data, 4, 4 + 128));
				return !selected ? sw(0x6982)
						: concat(fixed(block.modPow(key.getPrivateExponent(), key.getModulus()), 128), OK);
			case 0xE874:
				selected = false;
				return OK;
			case 0xE8B4:
				return changePassword(Arrays.copyOf(data, 24), Arrays.copyOfRange(data, 24, 32));
			case 0x90E6:
				return concat(randomBytes(le), OK);
			case 0x9070:
				return p1 == 0x10 ? concat(cardId, OK) : concat(new byte[] { (byte) 0x90, 0x4E }, OK);
			case 0xA0A4:
				return Arrays.equals(data, SUNFARE_AID) ? OK : sw(0x6A82);
			case 0x4002:
				return concat(Arrays.copyOfRange(sections[p1], p2, p2 + le), OK);
			case 0x4004:
				return write(p1, p2, data);
			case 0x4008:
				byte[] mac = BLECommon.GetMacB(sunfareRandom, cardId, 8, sectionKey, data[1] == 0x02 ? 0x80 : 0, 4);
				return Arrays.equals(mac, Arrays.copyOfRange(data, 2, 6)) ? OK : sw(0x6982);
			case 0x4082:
				sunfareRandom = randomBytes(8);
				return concat(sunfareRandom, OK);
			case 0x904E:
				return phone(p1, p2, data);
			default:
				return sw(0x6D00);
			}
		} catch (Exception e) {
			return sw(0x6A84);
		}
	}

	/** 8E FF: no pairing code; 8E 08: wrong code; 8E 10: bound to another phone. */
	private byte[] verify(byte[] code, byte[] uuid) {
		if (pairingCode == null) {
			return sw(0x8EFF);
		}
		if (!Arrays.equals(code, pairingCode.getBytes())) {
			return sw(0x8E08);
		}
		if (boundUuid != null && !Arrays.equals(boundUuid, uuid)) {
			return sw(0x8E10);
		}
		boundUuid = uuid;
		verified = true;
		return concat(INFO, OK);
	}

	/** Card id | domain | tries left, 7 zero | challenge. A wrong password costs a try. */
	private byte[] selectDomain(byte[] uuid, byte[] md5) {
		selected = false;
		if (!Arrays.equals(uuid, DOMAIN)) {
			return sw(0x6A82);
		}
		if (triesLeft == 0) {
			return sw(0x6983);
		}
		if (!Arrays.equals(md5, passwordMd5)) {
			return sw(0x63C0 | --triesLeft);
		}
		triesLeft = 3;
		selected = true;
		random.nextBytes(challenge);
		byte[] tries = new byte[8];
		tries[0] = (byte) triesLeft;
		return concat(cardId, DOMAIN, tries, challenge, OK);
	}

	/** 3DES_{old}(0x10 | MD5(new) | padding) and its MAC over it and the challenge. */
	private byte[] changePassword(byte[] encrypted, byte[] mac) throws Exception {
		if (!selected) {
			return sw(0x6982);
		}
		if (!Arrays.equals(mac, BLECommon.GetMacB(new byte[8], concat(encrypted, challenge), 40, passwordMd5, 0, 8))) {
			return sw(0x6988);
		}
		byte[] plain = Des.Des_Decrypt(encrypted, passwordMd5, 1);
		passwordMd5 = Arrays.copyOfRange(plain, 1, 1 + plain[0]);
		return OK;
	}

	/** Key store type, data (3DES or AES with the section key, or plain), CRC-16 low byte first. */
	private byte[] write(int section, int offset, byte[] data) throws Exception {
		byte[] body = Arrays.copyOfRange(data, 2, data.length - 2);
		if (data[1] == 0x01) {
			body = Des.Des_Decrypt(body, sectionKey, 1);
		} else if (data[1] == 0x02) {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sectionKey, "AES"));
			body = aes.doFinal(body);
		}
		byte[] crc = BLECommon.Big2Small(0, 2, BLECommon.Int2Bytes(BLECommon.getCRC16(body, body.length)));
		if (!Arrays.equals(crc, Arrays.copyOfRange(data, data.length - 2, data.length))) {
			return sw(0x6581);
		}
		if (offset + body.length > 128) {
			return sw(0x6A84);
		}
		System.arraycopy(body, 0, sections[section], offset, body.length);
		return OK;
	}

	/**
	 * Phone number slots (38 bytes: state, type, MD5 of the card id, UUID, 4 reserved).
	 * P2: 01 add, 02 delete, 03 change, 04 read; delete and change need the slot's MD5.
	 */
	private byte[] phone(int index, int op, byte[] data) {
		byte[] slot = phones[index];
		if (op == 4) {
			return concat(slot, OK);
		}
		if (op == 1) {
			Arrays.fill(slot, (byte) 0);
			slot[0] = 1;
			slot[1] = data[1];
			System.arraycopy(data, 130, slot, 2, 16);
			System.arraycopy(data, 146, slot, 18, Math.min(16, data.length - 146));
			return OK;
		}
		if (!Arrays.equals(Arrays.copyOfRange(slot, 2, 18), data)) {
			return sw(0x6A88);
		}
		if (op == 2) {
			Arrays.fill(slot, (byte) 0xFF);
		} else {
			slot[0] = 3;
		}
		return OK;
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static byte[] sw(int sw) {
		return BLECommon.Int2Bytes(sw);
	}

	/** Big-endian, exactly n bytes. */
	private static byte[] fixed(BigInteger value, int n) {
		byte[] b = value.toByteArray();
		byte[] out = new byte[n];
		int len = Math.min(n, b.length);
		System.arraycopy(b, b.length - len, out, n - len, len);
		return out;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
