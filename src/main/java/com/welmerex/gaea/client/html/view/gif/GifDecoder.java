/*
 * Decodes a GIF stream into frames that are kept on disk instead of in memory. Each frame is
 * composed onto a full logical-screen canvas, scaled to targetWidth by targetHeight and written as
 * a PNG named by a cache path plus the frame index. decode resets state and reads the header and
 * global palette. readBlocks then handles extensions and image frames. Each image goes through
 * colour-table choice, LZW decoding, composition, saving and saveFrameState, which carries
 * disposal data to the next frame. The frame count and a "|"-joined delay list go to side files,
 * which loadCache and loadCachedDelays read back so frames can be served without decoding again.
 */
package com.welmerex.gaea.client.html.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {
	/**
	 * Zero means no error. STATUS_FORMAT_ERROR and STATUS_OPEN_ERROR are set by name, and several
	 * paths write the literal 1, the same value as STATUS_FORMAT_ERROR.
	 */
	protected int status;

	protected Bitmap prevFrame; // previous frame
	protected int prevWidth;
	protected int prevHeight;

	/**
	 * Every saved frame is scaled to this size, so it must be set before decode.
	 */
	public int targetWidth;
	public int targetHeight;

	protected InputStream input;
	private String cachePath;
	/**
	 * This is incremented once per decoded frame and also names the cache files: frame n is stored
	 * at cachePath + n.
	 */
	protected int frameCount; // frames read from current file
	/**
	 * Holds one FrameDelay per frame in frame order. recycle sets it to null, and getFrameDelay
	 * then refills it from the cache file.
	 */
	protected Vector frameDelays; // delays of the decoded frames
	/**
	 * pixelStack, prefixes and suffixes form the LZW string table. They are allocated on first use
	 * at MAX_STACK_SIZE entries and reused for later frames.
	 */
	protected byte[] pixelStack;
	/**
	 * Holds one palette index per frame pixel, in row order, frameWidth times frameHeight entries.
	 */
	protected byte[] pixels;
	protected byte[] suffixes;
	protected short[] prefixes;
	protected Bitmap frame; // current frame

	protected int[] globalColors;
	protected int[] localColors;

	protected int screenWidth;
	protected int screenHeight;

	protected boolean globalColorTable;
	protected int globalTableSize;
	protected int backgroundIndex;
	protected int backgroundColor;
	protected int prevBackgroundColor;
	protected int pixelAspect;
	protected int reserved = 0;

	/**
	 * Points at either the local or the global table for the current frame. Its transparent entry
	 * is zeroed only while that frame is decoded and rendered.
	 */
	protected int[] activeColors;

	/**
	 * A sub-block length is one byte, so 256 bytes holds any block.
	 */
	protected byte[] blockBuffer = new byte[256]; // current data block
	protected int blockSize = 0; // block size

	protected int frameWidth;
	protected int frameHeight;
	protected int frameLeft;
	protected int frameTop;
	protected int prevLeft;
	protected int prevTop;
	protected int localColorSize;

	/**
	 * Holds the current frame's disposal code. The prev fields hold the last frame's values for
	 * renderFrame.
	 */
	protected int disposalMethod = 0;
	protected int prevDisposal = 0;
	protected boolean transparentFlag = false;
	protected int frameDelay = 0;
	protected int transparentIndex;
	/**
	 * Taken from the NETSCAPE2.0 application extension when present.
	 */
	protected int loopCount = 1;

	protected boolean hasLocalColorTable;
	protected boolean interlaced;

	/**
	 * Builds the cache base as fileRootPath + "data/tmp/" + ringtone + "_" + toFileName(url).
	 * Frames, the frame count ("decoded") and the delays ("decoded_delay") are all stored as
	 * suffixes of this base.
	 */
	public GifDecoder(String imageUrl){
		this.cachePath = imageUrl;
		this.cachePath = AppConfig2.getInstance().ringtone + "_"
				+ FileUtil.toFileName(this.cachePath);
		this.cachePath = AppConfig2.fileRootPath + "data/tmp/"
				+ this.cachePath;
	}
	
	/**
	 * This is 0 until decode runs, or until loadCache reads a positive count.
	 */
	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * Cached delays load lazily when no vector exists. The result is 50 ms when n is out of range
	 * or no delays could be loaded. For example, with frameCount 3 and cache "100|120|80|", n = 2
	 * gives 80.
	 */
	public int getFrameDelay(int n) {
		
		if(null == frameDelays){
			loadCachedDelays();
		}
		
		// This overwrites the frameDelay field, which decoding also uses for the current frame.
		frameDelay = 50;

		if ((n >= 0) && (n < frameCount)) {
			if(null == frameDelays){
				return frameDelay;
			}
			frameDelay = ((FrameDelay) frameDelays.elementAt(n)).delay;
		}
		return frameDelay;
	}

	/**
	 * Frames are read back from the PNG cache, not memory. The result is null when n is out of
	 * range or the load yields null.
	 */
	public Bitmap getFrame(int n) {
		Bitmap im = null;
		if ((n >= 0) && (n < frameCount)) {
			im = FileUtil.loadBitmap(cachePath + n,
					GaeaManager.getAppContext());
		}
		return im != null ? im : null;
	}

	/**
	 * A null stream returns STATUS_OPEN_ERROR without resetting any state.
	 */
	public int decode(InputStream is) {
		
		if(is == null){
			status = STATUS_OPEN_ERROR;
			return status;
		}
		
		reset();

		input = is;
		readHeader();
		if (!hasError()) {
			readBlocks();
			// The count and delays are saved even if readBlocks stopped on an error, so a partial
			// decode records only the frames it reached.
			saveFrameCount();
			saveDelays();
			if (frameCount < 0){
				status = 1;
			}
		}
		
		try {
			// The stream is closed here, so decodeAgain needs a fresh one from setInput.
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return status;
	}
	
	/**
	 * A failed write is only logged, and that frame's file is left absent.
	 */
	public void saveFrame(Bitmap bitmap, String path) {
		try {
			File f = FileUtil.createFile(path);
			FileOutputStream fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Log.e("GifDecode", "line:905,save to file failed!");
		}
	}

	/**
	 * Builds the full-screen ARGB canvas for the current frame. It starts from the previous frame
	 * as its disposal code requires, then writes this frame's opaque pixels over it.
	 */
	protected void renderFrame() {

		// expose destination image's pixels as int array
		int[] dest = new int[(screenWidth * screenHeight)];

		// fill in starting image contents based on last image's dispose code
		if (prevDisposal > 0) {
			// frameCount already counts the current frame, so the frame before the previous one is
			// index frameCount - 3. For example, at frameCount 4 this loads frame 1. It needs at
			// least 3 frames.
			if (prevDisposal == DISPOSAL_PREVIOUS && frameCount - 2 > 0) {
				// use image before last
				int index = frameCount - 2;
				index -- ;
				prevFrame = getFrame(index);
				if (prevFrame != null && (prevFrame.getWidth() != screenWidth
						|| prevFrame.getHeight() != screenHeight)) {
					// Cached frames are stored at the target size, so they are scaled back to
					// screen size before their pixels are copied.
					prevFrame = Bitmap.createScaledBitmap(prevFrame, screenWidth,
							screenHeight, false);
				}
							
			} else if (prevDisposal == DISPOSAL_PREVIOUS && frameCount - 2 <= 0) {
				// no previous frame
				prevFrame = null;
			}

			if (prevFrame != null) {
				prevFrame.getPixels(dest, 0, screenWidth, 0, 0, screenWidth,
						screenHeight);
				// The previous frame's rectangle is filled with the saved background color, or
				// with fully transparent 0 when this frame uses transparency.
				if (prevDisposal == DISPOSAL_BACKGROUND) {
					// fill last image rect area with background color
					int c = 0;
					if (!transparentFlag) {
						c = prevBackgroundColor;
					}
					for (int i = 0; i < prevHeight; i++) {
						int row = prevTop + i;
						if (row >= screenHeight || prevLeft >= screenWidth) {
							break;
						}
						int n1 = row * screenWidth + prevLeft;
						// The fill is clipped to the screen. For example, with width 100, prevLeft
						// 90 and prevWidth 20, only 10 pixels per row are filled.
						int n2 = n1 + Math.min(prevWidth, screenWidth - prevLeft);
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}

		// copy each source line to the appropriate place in the destination

		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			// Interlaced rows arrive in four passes: every 8th row from 0, every 8th row from 4,
			// every 4th row from 2, then every 2nd row from 1. For frameHeight 10 the order is 0,
			// 8, 4, 2, 6, 1, 3, 5, 7, 9.
			if (interlaced) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameTop;

			if (line >= 0 && line < screenHeight) {
				int k = line * screenWidth;
				int dx = k + frameLeft; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				// Rows that run past the right screen edge are cut at the edge.
				if ((k + screenWidth) < dlim) {
					dlim = k + screenWidth; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pixels[sx++]) & 0xff;

					int c1 = activeColors[index];
					// A zero color leaves the underlying pixel. That covers the zeroed transparent
					// index and palette slots beyond the table's real size.
					if (c1 != 0) {
						dest[dx] = c1;
					}

					dx++;
				}
			}
		}

		// The bitmap is screen-sized; scaling to the target happens in readImageFrame.
		frame = Bitmap.createBitmap(dest, screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * This sets the stream that decodeAgain decodes; decode closes it and recycle clears it.
	 */
	public void setInput(InputStream in) {
		input = in;
	}

	/**
	 * Grows by "delay|" per decoded frame, for example "100|120|". It is written as the delay
	 * cache.
	 */
	String delayRecord = "";

	void saveDelays() {
		String delay_cache_path = cachePath + "decoded_delay";
		File delayfile = new File(FileUtil.getFullPath(delay_cache_path));
		// The delay file is written only once, and only when at least one frame was recorded.
		if((!delayfile.exists()) && (null!=delayRecord) && delayRecord.length()>0){
			FileUtil.writeFile(delay_cache_path,delayRecord);
		}
	}

	/**
	 * Reads ncolors RGB triples, looping because read may return fewer bytes than asked. A short
	 * read sets status 1 and returns null.
	 */
	protected int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;

		try {
			int count;
			while (n < nbytes && (count = input.read(c, n, nbytes - n)) > 0) {
				n += count;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (n < nbytes) {
			status = 1;
		} else {
			// The table always has 256 entries, so any byte index is in bounds. Entries past
			// ncolors stay 0 and render as "keep underlying pixel".
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				// Alpha is forced opaque. For example, bytes FF 80 00 give 0xFFFF8000.
				tab[i++] = (0xff000000 | (r << 16) | (g << 8) | b);
			}
		}
		return tab;
	}

	void saveFrameCount() {
		// The frame count file is written only if absent, so the first decode's count is kept.
		String cache_path = cachePath + CACHE_GIF_JS_IMG_NUM;
		File file = new File(FileUtil.getFullPath(cache_path));
		if(!file.exists()){
			FileUtil.writeFile(cache_path, String.valueOf(frameCount));
		}
	}

	/*
	 * Image data: packed fields: 1 1 1 1 3 LC | IL | ST | Reserved | Palette
	 * Size 0x80 0x40 0x20 0x18 0x07 LC = Local Color Table (if present) IL =
	 * Interlace flag, 1=interlaced ST = Sort flag (not used) Palette size = last
	 * 3 bits + 1 (bit 7 of byte 9)
	 */

	protected void decodeLzwPixels() {

		// Decodes the current image's LZW data into pixels. Codes are read low bits first from
		// sub-blocks. Each code's string is pushed onto pixelStack in reverse and popped one pixel
		// per loop turn. The code width grows up to 12 bits, which is MAX_STACK_SIZE entries.
		int n, initCodeSize, code, previousCode;
		int codeSize, codeMask;
		int available, clear, eoi;
		int count, top;
		int first;
		int datum, bits;
		int bufferIndex;
		int pixelIndex;
		int iPixelCount;

		iPixelCount = frameWidth * frameHeight;

		if (pixels == null || pixels.length < iPixelCount){
			pixels = new byte[iPixelCount]; // allocate new pixel array
		}
		if (prefixes == null){
			prefixes = new short[MAX_STACK_SIZE];
		}
		if (suffixes == null){
			suffixes = new byte[MAX_STACK_SIZE];
		}
		if (pixelStack == null){
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}

		// Initialize GIF data stream
		initCodeSize = readByte();
		// The minimum code size must be 0 to 11 so that the clear code and the table fit within
		// 4096 entries.
		if (initCodeSize < 0 || initCodeSize >= 12) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// For example, initCodeSize 2 gives clear 4, end code 5, first free code 6, a 3-bit width
		// and mask 7.
		clear = 1 << initCodeSize;
		eoi = clear + 1;
		available = clear + 2;
		previousCode = NULL_CODE;
		codeSize = initCodeSize + 1;
		codeMask = (1 << codeSize) - 1;
		// Codes below clear are roots that stand for their own palette index.
		for (code = 0; code < clear; code++) {
			prefixes[code] = 0;
			suffixes[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		datum = bits = count = top = first = bufferIndex = 0;

		pixelIndex = 0;
		n = 0;
		while (n < iPixelCount) {
			if (top == 0) {
				if (bits < codeSize) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							// No data left
							break;
						}
						bufferIndex = 0;
					}
					// Each new byte goes above the bits already held. For example, with 3 bits
					// held a byte is shifted left 3 and bits becomes 11.
					datum += (((int) blockBuffer[bufferIndex]) & 0xff) << bits;
					bits += 8;
					bufferIndex++;
					count--;
					continue;
				}

				// Get the next code.
				code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				// Interpret the code

				if ((code > available) || (code == eoi)){
					break;
				}

				if (code == clear) {
					// Reset decoder.
					codeSize = initCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					previousCode = NULL_CODE;
					continue;
				}

				// The first code after a clear is a root and is output directly.
				if (previousCode == NULL_CODE) {
					pixelStack[top++] = suffixes[code];
					previousCode = code;
					first = code;
					continue;
				}

				int inCode = code;
				// A code equal to the next free slot is not defined yet. Its string is the
				// previous string plus that string's first pixel.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = previousCode;
				}

				// The loop walks prefixes back to a root, pushing suffixes, so the stack holds the
				// string reversed and pops it in order.
				while (code > clear) {
					pixelStack[top++] = suffixes[code];
					code = prefixes[code];
				}

				first = ((int) suffixes[code]) & 0xff;

				// Add a new string to the string table,
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefixes[available] = (short) previousCode;
				suffixes[available] = (byte) first;
				available++;
				// The width grows when the next free code reaches a power of two. For example,
				// width 3 with mask 7 becomes width 4 with mask 15 once available hits 8.
				if (((available & codeMask) == 0)
						&& (available < MAX_STACK_SIZE)) {
					codeSize++;
					codeMask += available;
				}
				previousCode = inCode;

			}

			// Pop a pixel off the pixel stack.
			top--;

			// Each loop turn that reaches here emits exactly one pixel.
			pixels[pixelIndex] = pixelStack[top];
			pixelIndex++;
			n++;
		}

		// Pixels left after an early stop get palette index 0.
		for (n = pixelIndex; n < iPixelCount; n++) {
			pixels[n] = 0; // clear missing pixels
		}

	}

	protected boolean hasError() {
		return status != 0;
	}

	protected void reset() {
		// Status returns to 0 so the header checks start clean.
		status = 0;
		frameCount = 0;
		frameDelays = new Vector();
		globalColors = null;
		localColors = null;
	}

	/**
	 * Reads next 8-bit value from input stream.
	 */
	protected int readByte() {
		// At end of stream this returns -1 without setting status. Only an exception marks an
		// error here.
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception ex) {
			status = STATUS_FORMAT_ERROR; // stream error
		}
		return curByte;
	}

	/**
	 * Reads next data block or extension buffer.
	 */
	protected int readBlock() {
		// A length byte of 0 or -1 reads nothing and returns 0. blockSize keeps that byte for the
		// terminator loops in skipBlock and readLoopExtension.
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(blockBuffer, n, blockSize - n);
					if (count == -1){
						break;
					}
					n += count;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Fewer bytes than the length byte promised counts as a truncated file.
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR; // unexpected end of file
			}
		}
		return n;
	}

	protected void readBlocks() {
		boolean over = false;

		// The loop ends at the 0x3B trailer or on any error. A stream that ends without a trailer
		// reads -1, hits default and leaves status 1.
		while (!over && !hasError()) {
			switch (readByte()) {
			case 0x21: // extension
				switch (readByte()) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;

				case 0xff: // application extension
					readBlock();
					String app = "";
					// The first 11 bytes of the application block identify it; only NETSCAPE2.0 is
					// parsed.
					for (int i = 0; i < 11; i++) {
						app += ((char) blockBuffer[i]);
					}
					if (app.equals("NETSCAPE2.0")) {
						readLoopExtension();
					} else {
						skipBlock();
					}
					break;

				default: // uninteresting extension
					skipBlock();
				}
				break;

			case 0x2c: // image separator
				readImageFrame();
				break;

			case 0x3b: // terminator
				over = true;
				break;

			case 0x00: // bad byte
				break;

			default:
				status = 1;
			}
		}
	}

	/**
	 * The packed byte holds the disposal code in bits 2 to 4 and the transparency flag in bit 0.
	 * For example, 0x09 gives disposal 2 with transparency.
	 */
	protected void readGraphicControl() {
		readByte(); // block size
		int packed = readByte(); // packed fields
		disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			// Code 0 is treated as 1.
			disposalMethod = 1; // elect to keep old image if discretionary
		}
		transparentFlag = (packed & 1) != 0;
		// The delay is stored in hundredths of a second, so 10 becomes 100 ms.
		frameDelay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		// A negative index only comes from end of stream, and it disables transparency.
		if (transparentIndex < 0) {
			transparentFlag = false;
		}
		readByte(); // block terminator
	}

	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++){
			id += (char) readByte();
		}
		// Only the "GIF" prefix is checked; the version bytes are not.
		if (!id.startsWith("GIF")) {// GIF89a    GIF87a
			status = 1;
		} else {
			readScreenDescriptor();
			// The size check guards the screenWidth times screenHeight canvas that renderFrame
			// allocates.
			if (screenWidth <= 0 || screenHeight <= 0
					|| (long) screenWidth * screenHeight > Integer.MAX_VALUE) {
				status = STATUS_FORMAT_ERROR;
			} else if (globalColorTable && !hasError()) {
				globalColors = readColorTable(globalTableSize);
				if (globalColors != null && backgroundIndex >= 0
						&& backgroundIndex < globalColors.length) {
					backgroundColor = globalColors[backgroundIndex];
				}
			}
		}
	}

	protected void readImageFrame() {
		// A truncated stream makes readShort return -1, which the negative checks below reject.
		frameLeft = readShort(); // (sub)image position & size
		frameTop = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		// The product is checked in long arithmetic because it sizes the pixels array. A frame may
		// still exceed the screen, and renderFrame clips it.
		if (frameLeft < 0 || frameTop < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table
		interlaced = (packed & 0x40) != 0; // 2 - interlace flag
		// The table size is 2 shifted by the low 3 bits: 0 gives 2, 7 gives 256.
		localColorSize = 2 << (packed & 7); // 6-8 - local color table size

		int save = 0;
		if (hasLocalColorTable) {
			localColors = readColorTable(localColorSize);
			activeColors = localColors;
		} else {
			activeColors = globalColors;
			// Without a local table, the background becomes transparent when its index matches the
			// transparent index.
			if (backgroundIndex == transparentIndex) {
				backgroundColor = 0x00000000;
			}
		}
		if (activeColors == null) {
			status = 1;
		} else if (transparentFlag) {
			// This zeroes the transparent entry in the table that may be the shared global one, so
			// it must be restored at the end before the next frame.
			save = activeColors[transparentIndex];
			activeColors[transparentIndex] = 0;
		}

		if (!hasError()) {
			decodeLzwPixels();
			skipBlock();
			if (!hasError()) {
				// This is incremented before renderFrame, which uses it to find earlier cached
				// frames.
				frameCount++;
				
				renderFrame();

				// Delays below 100 ms are raised to 100, for example 0 or 20 both become 100.
				if (frameDelay < GIF_DEFAULT_FRAME_DELAY) {
					frameDelay = GIF_DEFAULT_FRAME_DELAY;
				}

				Bitmap gifImage = BitmapUtils.scaleBitmap(frame, targetWidth,
						targetHeight, false);
				

				// Frames are saved with zero-based indices, so the first is cachePath + "0".
				saveFrame(gifImage, cachePath + (frameCount - 1));

				frameDelays.addElement(new FrameDelay(null, frameDelay));
				
				delayRecord += frameDelay+"|";
				
				if (transparentFlag) {
					activeColors[transparentIndex] = save;
				}
				// This must run after render and save so that the next frame sees this frame's
				// disposal, bounds and bitmap.
				saveFrameState();
			}
		}
	}

	protected void readScreenDescriptor() {
		screenWidth = readShort(); // logical screen size
		screenHeight = readShort();
		int packed = readByte();
		// For example, packed 0xF7 means a global table of 2 << 7 = 256 colors.
		globalColorTable = (packed & 0x80) != 0; // 1 : global color table
		// flag
		globalTableSize = 2 << (packed & 7); // 6-8 : global color table
		// size
		backgroundIndex = readByte(); // background color index
		pixelAspect = readByte();
	}

	/**
	 * A sub-block starting with 1 carries a little-endian loop count; for example, 01 05 00 gives
	 * 5. The loop reads on until the zero-length terminator.
	 */
	protected void readLoopExtension() {
		do {
			readBlock();
			if (blockBuffer[0] == 1) {
				loopCount = ((int) (blockBuffer[1])) & 0xff
						| (((int) (blockBuffer[2])) & 0xff) << 8;
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Low byte first, so bytes 2C 01 give 300. At end of stream both reads give -1, and -1 | (-1
	 * << 8) is -1.
	 */
	protected int readShort() {
		// read 16-bit, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * The per-frame values reset, so a frame with no graphic control gets disposal 0, no
	 * transparency and delay 0, which is raised to 100.
	 */
	protected void saveFrameState() {
		prevDisposal = disposalMethod;
		prevLeft = frameLeft;
		prevTop = frameTop;

		prevWidth = frameWidth;
		prevHeight = frameHeight;

		prevFrame = frame;

		prevBackgroundColor = backgroundColor;

		disposalMethod = 0;
		transparentFlag = false;
		frameDelay = 0;
		localColors = null;
	}

	/**
	 * Discards sub-blocks up to the zero-length terminator.
	 */
	protected void skipBlock() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * These are disposal codes: 2 restores the frame's area to background, and 3 restores the
	 * image from before it.
	 */
	protected static final int DISPOSAL_BACKGROUND = 2;
	protected static final int DISPOSAL_PREVIOUS = 3;

	/** File read status: Error decoding file (may be partially decoded) */
	public static final int STATUS_FORMAT_ERROR = 1;

	/** File read status: Unable to open source. */
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * This is the minimum per-frame delay in milliseconds.
	 */
	public static final int GIF_DEFAULT_FRAME_DELAY = 100;

	/**
	 * This is the LZW table limit for 12-bit codes.
	 */
	protected static final int MAX_STACK_SIZE = 4096;
	/**
	 * This marks that no previous code exists, as after a clear.
	 */
	protected static final short NULL_CODE = -1;

	/**
	 * This is the suffix of the file holding the decoded frame count.
	 */
	public static final String CACHE_GIF_JS_IMG_NUM = "decoded";

	/**
	 * Releases the stream, tables and in-memory frames. After this, decoding cannot continue
	 * because blockBuffer is null. Cached frame files remain, so getFrame still works while
	 * frameCount is set.
	 */
	public void recycle() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			input = null;
		}

		if (frameDelays != null) {
			frameDelays.removeAllElements();
			frameDelays = null;
		}

		globalColors = null;
		localColors = null;
		activeColors = null;

		frame = null;
		prevFrame = null;
		blockBuffer = null;
		prefixes = null;

		suffixes = null;
		pixelStack = null;
		pixels = null;

		Log.e("GifDecode", "line:890,destroy, System.gc is starting!");
		System.gc();
	}
	
	/**
	 * Reads the count only when none is known. It returns true when a count is already held or the
	 * cache yields a positive number. A missing file, or text that parses to the -1 default, gives
	 * false.
	 */
	public boolean loadCache(){
		boolean isSucess = true;
		if(frameCount <= 0){
			String cache_path = cachePath + CACHE_GIF_JS_IMG_NUM;
			File file = new File(FileUtil.getFullPath(cache_path));
			if(file.exists()){
				String frameCountStr = FileUtil.readFile(
						cache_path, (Context) null);
				if(null != frameCountStr){
					frameCount = AppUtil.parseInt(frameCountStr, -1);
				}
				
				if(frameCount <= 0){
					isSucess = false;
				}
			}else{
				isSucess = false;
			}
		}
		
		return isSucess;
	}
	
	public void loadCachedDelays(){
		
		String delay_cache_path = cachePath + "decoded_delay";
		
		File file = new File(FileUtil.getFullPath(delay_cache_path));
		
		if(file.exists()){
			String delaysStr = FileUtil.readFile(
					delay_cache_path, (Context) null);
			if(null == delaysStr || delaysStr.length()<1){
				return;
			}
			// A trailing "|" leaves no empty last element after split. For example, "100|120|"
			// yields 100 and 120.
			String[] delaysArray = delaysStr.split("\\|");
			
			if(null == delaysArray || delaysArray.length<1){
				return;
			}
			
			if(null == frameDelays){
				frameDelays = new Vector();
			}
			
			int delay;
			for(int i=0;i<delaysArray.length;i++){
				if(null == delaysArray[i] || delaysArray[i].length()<1){
					continue;
				}else{
					// An entry that cannot be parsed becomes 150 ms.
					delay = AppUtil.parseInt(delaysArray[i], 150);
					// Entries are appended to any existing vector rather than replacing it.
					frameDelays.addElement(new FrameDelay(null, delay));
				}
			}
		}
	}
	
	/**
	 * This decodes whatever stream input holds. After decode closes it, or recycle sets it to
	 * null, call setInput first; otherwise the result is STATUS_OPEN_ERROR for null.
	 */
	public void decodeAgain(){
		decode(input);
	}
}
