/*
 * create reads the whole file into memory and scans it once, recording each frame's byte offset
 * and length in two parallel growing arrays; the first accepted frame also fixes sampleRate and
 * samplesPerFrame for the whole file. Afterwards the object only answers from that index, and
 * writeFile copies a byte range straight from the file on disk, so the file must not change
 * between create and writeFile.
 */
package com.renlatia.maketones.android.utils.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * An MP3 file read as its MPEG audio Layer III frames: where each starts, and how to copy a run
 * of them to a new file. An ID3v2 tag at the start is skipped.
 */
public class AudioFile {

	public interface ProgressListener {
		/** Return false to stop reading. */
		boolean reportProgress(double fractionComplete);
	}

	private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

	private final File file;
	private int[] frameOffsets = new int[64];
	private int[] frameLengths = new int[64];
	private int numFrames;
	private int sampleRate;
	private int samplesPerFrame;

	private AudioFile(File file) {
		this.file = file;
	}

	public static AudioFile create(String path, ProgressListener progressListener) throws IOException {
		AudioFile audioFile = new AudioFile(new File(path));
		audioFile.read(progressListener);
		return audioFile;
	}

	private void read(ProgressListener progressListener) throws IOException {
		byte[] data;
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			// The whole file is held in one array, so its length must fit an int.
			data = new byte[(int) in.length()];
			in.readFully(data);
		} finally {
			in.close();
		}
		int pos = 0;
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The ID3v2 size is syncsafe, four bytes of 7 bits each: size bytes 00 00 02 01 give 2
			// << 7 | 1 = 257, so the frames start at 10 + 257 = 267.
			int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
			// Flag bit 0x10 marks a footer, which adds another 10 bytes after the tag.
			pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
		}
		// Each frame header needs 4 bytes, so the scan stops once fewer remain.
		while (pos + 4 <= data.length) {
			int length = frameLength(data, pos);
			// No valid header here, or a frame that would run past the end: step one byte and look
			// again, which skips junk and a truncated last frame.
			if (length <= 0 || pos + length > data.length) {
				pos++;
				continue;
			}
			addFrame(pos, length);
			pos += length;
			// Returning false keeps the frames found so far; read then fails only if none were
			// found.
			if (progressListener != null && !progressListener.reportProgress((double) pos / data.length)) {
				break;
			}
		}
		if (numFrames == 0) {
			throw new IOException("No MP3 frames in " + file);
		}
	}

	/** The length of the Layer III frame whose header starts at pos, or 0 when there is none. */
	private int frameLength(byte[] data, int pos) {
		// The caller guarantees pos + 4 <= data.length, so these reads stay in range.
		int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
		// Frame sync: 0xff, then a byte with its top three bits set.
		if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0) return 0;
		int version = (b1 >> 3) & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
		int layer = (b1 >> 1) & 3;   // 1: Layer III
		int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3, padding = (b2 >> 1) & 1;
		// Rejects the reserved version 1, layers other than III, free-format (0) and invalid (15)
		// bitrates, and the reserved rate index 3.
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return 0;
		boolean mpeg1 = version == 3;
		// The MPEG 1 rate is halved for MPEG 2 and quartered for MPEG 2.5, e.g. rate index 0 with
		// version 0 gives 44100 >> 2 = 11025.
		int rate = SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		// MPEG 2 and 2.5 share the lower bitrate table.
		int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
		// The first header seen sets the file's rate and frame size, even if the caller then
		// rejects that frame for running past the end; a later frame at another rate is treated as
		// no header.
		if (numFrames == 0) {
			sampleRate = rate;
			samplesPerFrame = mpeg1 ? 1152 : 576;
		} else if (rate != sampleRate) {
			return 0;
		}
		// E.g. MPEG 1 at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417 after integer
		// division, or 418 with padding.
		return (mpeg1 ? 144 : 72) * bitrate / rate + padding;
	}

	private void addFrame(int offset, int length) {
		// Both arrays double together when full, so offsets and lengths stay aligned by index.
		if (numFrames == frameOffsets.length) {
			frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
			frameLengths = Arrays.copyOf(frameLengths, numFrames * 2);
		}
		frameOffsets[numFrames] = offset;
		frameLengths[numFrames] = length;
		numFrames++;
	}

	public int getNumFrames() {
		return numFrames;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	/** The byte offset of the frame in the file, or -1 when the file has no such frame. */
	public int getSeekableFrameOffset(int frame) {
		if (frame < 0 || frame >= numFrames) return -1;
		return frameOffsets[frame];
	}

	/**
	 * Copies frames [startFrame, startFrame + count) to outputFile, as many of them as the file
	 * holds.
	 */
	public void writeFile(File outputFile, int startFrame, int count) throws IOException {
		int first = Math.max(0, startFrame);
		// The range is clipped to the frames found, e.g. 100 frames, startFrame -5 and count 20
		// give frames 0 to 14.
		int end = Math.min(numFrames, startFrame + count);
		if (first >= end) throw new IOException("No frames to write");
		int from = frameOffsets[first];
		// One contiguous span from the first frame's start to the last frame's end, so any bytes
		// the scan skipped between them are copied too; the ID3 tag before frame 0 is not.
		byte[] buffer = new byte[frameOffsets[end - 1] + frameLengths[end - 1] - from];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(from);
			in.readFully(buffer);
		} finally {
			in.close();
		}
		// FileOutputStream replaces any existing output file.
		FileOutputStream out = new FileOutputStream(outputFile);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}
}
