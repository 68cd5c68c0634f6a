/*
 * Builds a binary blob made of a fixed 36-byte header followed by an unchanged payload. The
 * payload comes either from an in-memory stream, in which case the blob is returned, or from a
 * file, in which case the blob is written next to it with ".rncb" appended to the name. Both
 * overloads lay out the same header field by field, advancing a running write position after each
 * copy. The file overload repeats that layout inline rather than calling the stream overload, so
 * any change to the header must be made in both places. No state is kept between calls.
 */
package jp.co.velralio.pjs.pcscreen;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remotecast社共通ヘッダ 
 * 画面(ImageたばREC)と音声(AudioたばREC)に共通して使用するヘッダのファイルを
 * 作成するモジュール
 */
public class RNCBHeader {

	/**
	 * 入力Streamのバイト列にヘッダを付加したバイト配列を返す
	 * 
	 * バイトデータの結合を行う為、ある程度のメモリサイズとバッファを用意している点に注意
	 * @param byte_os ヘッダを付加するImageたばデータの入ったStream
	 * @return ヘッダ(36バイト)とデータを結合したバイト配列
	 * @throws IOException 入出力エラー
	 */
	public byte[] createRNCBHeader(ByteArrayOutputStream byte_os) throws IOException {
		
		// 入力ファイルのByte配列を取得
		byte[] in_file_byte_array = byte_os.toByteArray();
		
		// 入力ファイルのデータ長を取得
		int in_file_length = in_file_byte_array.length;
		
		// 画像ファイルデータ長 ＋「すべて」ヘッダの固定分を合せたデータ長
		int all_composed_buffer_size = in_file_length + 36;
		
		// 「すべて」ヘッダを付け足した新しいデータを格納したBuffer配列
		byte[] all_composed_buffer = new byte[all_composed_buffer_size];
        
		//
        // ヘッダ構成の作成
        //
		
		// 書き込み位置
		int current_buffer_copy_pos = 0;
		
		// ヘッダ[00 - 03] ファイル長の書き込み
		int h_file_length_length = 4;
        byte[] buffer_file_length = new byte[h_file_length_length];	
        // The total size (payload plus 36) is stored big-endian, most significant byte first; the
        // unsigned shift and 0xff mask isolate each byte. Example: a 1000-byte payload gives 1036
        // = 0x0000040C, written as 00 00 04 0C.
        buffer_file_length[0] = (byte)((all_composed_buffer_size >>> 24) & 0xff);
    	buffer_file_length[1] = (byte)((all_composed_buffer_size >>> 16) & 0xff);
    	buffer_file_length[2] = (byte)((all_composed_buffer_size >>>  8) & 0xff);
    	buffer_file_length[3] = (byte)((all_composed_buffer_size  						  ) & 0xff);
        System.arraycopy(buffer_file_length,0,all_composed_buffer,current_buffer_copy_pos, h_file_length_length);
        current_buffer_copy_pos +=h_file_length_length;
        
        // ヘッダ[04 - 07]　ファイルタイプの書き込み
        // 「rncb」を書き込み決め打
        int h_file_box_type_length = 4;
        byte[] buffer_box_type = new byte[h_file_box_type_length];
        // Bytes 4-7 always receive the ASCII characters r, n, c, b, whatever the payload contains.
        buffer_box_type[0] = (byte)'r';
        buffer_box_type[1] = (byte)'n';
        buffer_box_type[2] = (byte)'c';
        buffer_box_type[3] = (byte)'b';
        System.arraycopy(buffer_box_type,0,all_composed_buffer,current_buffer_copy_pos, h_file_box_type_length);
        current_buffer_copy_pos +=h_file_box_type_length;
        
        // ヘッダ[08 - 11] 画像の圧縮形式の書き込み 
        // 「jpeg」を書き込み決め打
        int h_file_codec_length = 4;
        byte[] buffer_file_codec = new byte[h_file_codec_length];
        // Bytes 8-11 are always the ASCII characters "jpeg"; the payload is never inspected, so
        // this label is not checked against its real format.
        buffer_file_codec[0] = (byte)'j';
        buffer_file_codec[1] = (byte)'p';
        buffer_file_codec[2] = (byte)'e';
        buffer_file_codec[3] = (byte)'g';
        System.arraycopy(buffer_file_codec,0,all_composed_buffer,current_buffer_copy_pos, h_file_codec_length);
        current_buffer_copy_pos +=h_file_codec_length;
        
        // ヘッダ[12 - 27] 画像の開始、終了時間の書き込み 
        // 0で決め打ち
        int h_frame_time_length = 16;
        // Start and end times are two 8-byte fields, both zero. New Java arrays are already
        // zero-filled, so the loop only makes the value explicit.
        byte[] buffer_frame_start_time = new byte[8];
        byte[] buffer_frame_end_time = new byte[8];
        for(int i= 0; i < 8; i ++){
        	buffer_frame_start_time[i] = 0;
        	buffer_frame_end_time[i] = 0;
        }
        // The start time fills bytes 12-19. The end time is copied half the field length (8)
        // further on, into bytes 20-27, and then the position advances by the full 16.
        System.arraycopy(buffer_frame_start_time,0,all_composed_buffer,current_buffer_copy_pos, h_frame_time_length/2);
        System.arraycopy(buffer_frame_end_time,0,all_composed_buffer,current_buffer_copy_pos+h_frame_time_length/2, h_frame_time_length/2);
        current_buffer_copy_pos +=h_frame_time_length;
        
        // ヘッダ[28]　全画像数(CHUNK数)の書き込み 
        int h_num_of_chunk_length = 1;
        byte[] buffer_num_of_chunk = new byte[h_num_of_chunk_length];
        // The chunk count occupies the single byte 28 and is written as 0 here.
        buffer_num_of_chunk[0] = 0;
        System.arraycopy(buffer_num_of_chunk,0,all_composed_buffer,current_buffer_copy_pos, h_num_of_chunk_length);
        current_buffer_copy_pos +=h_num_of_chunk_length;
        
        // ヘッダ[29]　displacement[Byte数]の有り無しの書き込み 
        int h_displacement_length = 1;
        byte[] buffer_displacement = new byte[h_displacement_length];
        // Byte 29, the displacement flag, is written as 0.
        buffer_displacement[0] = 0;
        System.arraycopy(buffer_displacement,0,all_composed_buffer,current_buffer_copy_pos, h_displacement_length);
        current_buffer_copy_pos +=h_displacement_length;

        // ヘッダ[30 - 31] Reservedデータ
        int h_displacement_reserved_length = 2;
        byte[] buffer_displacement_reserved = new byte[h_displacement_reserved_length];
        // Bytes 30-31 are reserved and left zero.
        buffer_displacement_reserved[0] = 0;
        buffer_displacement_reserved[1] = 0;
        System.arraycopy(buffer_displacement_reserved,0,all_composed_buffer,current_buffer_copy_pos, h_displacement_reserved_length);
        current_buffer_copy_pos +=h_displacement_reserved_length;

        // ヘッダ[32 - 35]　Chunkへのoffset位置
        // ヘッダ直後の36を指定
        int h_offset_to_chunk_length = 4;
        byte[] buffer_offset_to_chunk = new byte[h_offset_to_chunk_length];
        // The chunk offset is 36 big-endian (00 00 00 24), which equals the header size, so the
        // body starts immediately after it. This value and the +36 used for the buffer size must
        // stay equal.
        buffer_offset_to_chunk[0] = 0;
        buffer_offset_to_chunk[1] = 0;
        buffer_offset_to_chunk[2] = 0;
        buffer_offset_to_chunk[3] = 36;
        System.arraycopy(buffer_offset_to_chunk,0,all_composed_buffer,current_buffer_copy_pos, h_offset_to_chunk_length);
        current_buffer_copy_pos +=h_offset_to_chunk_length;
        
		//
        // Bodyの書き込み
        //
        System.arraycopy(in_file_byte_array,0,all_composed_buffer,current_buffer_copy_pos, in_file_length);
		
        // The result is always payload length plus 36. An empty stream yields just the header,
        // with the length field 00 00 00 24.
        return all_composed_buffer;
	}
	
	/**
	 * 指定ファイルにヘッダを付加し、「ファイル名.rncb」として保存する
	 * @param file_name 入力ファイル名
	 * @throws IOException ファイル読み書きエラー
	 */
	public void createRNCBHeader(String file_name) throws IOException {
		
		// 入力ファイルを全て読み込む
		FileInputStream in_file = new FileInputStream(file_name);
		// The file is gathered into memory first, because the header's length field needs the
		// total size before anything is written.
		ByteArrayOutputStream byte_array_stream = new ByteArrayOutputStream();

		// A one-byte buffer means each read call moves at most one byte. The loop stops when read
		// returns -1 at end of file.
		byte[] in_file_byte_array = new byte[1];
		try {
			while (in_file.read(in_file_byte_array) > 0) {
				byte_array_stream.write(in_file_byte_array);
			}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray below still works
			// after this call.
			byte_array_stream.close();
		} finally {
			// The finally block closes the input file even if a read throws.
			in_file.close();
		}
		
		// The variable is reused: it now holds the whole file instead of the one-byte read buffer.
		in_file_byte_array = byte_array_stream.toByteArray();
		
		// 入力ファイルのデータ長を取得
		int in_file_length = in_file_byte_array.length;
		
		// 画像ファイルデータ長 ＋「すべて」ヘッダの固定分を合せたデータ長
		int all_composed_buffer_size = in_file_length + 36;
		
		// 「すべて」ヘッダを付け足した新しいデータを格納したBuffer配列
		byte[] all_composed_buffer = new byte[all_composed_buffer_size];
        
		//
        // ヘッダ構成の作成
        //
		
		// 書き込み位置
		int current_buffer_copy_pos = 0;
		
		// ヘッダ[00 - 03] ファイル長の書き込み
		int h_file_length_length = 4;
        byte[] buffer_file_length = new byte[h_file_length_length];	
        // This is the same big-endian length encoding as the stream overload. An empty file gives
        // a 36-byte result whose length field is 00 00 00 24.
        buffer_file_length[0] = (byte)((all_composed_buffer_size >>> 24) & 0xff);
    	buffer_file_length[1] = (byte)((all_composed_buffer_size >>> 16) & 0xff);
    	buffer_file_length[2] = (byte)((all_composed_buffer_size >>>  8) & 0xff);
    	buffer_file_length[3] = (byte)((all_composed_buffer_size  						  ) & 0xff);
        System.arraycopy(buffer_file_length,0,all_composed_buffer,current_buffer_copy_pos, h_file_length_length);
        current_buffer_copy_pos +=h_file_length_length;
        
        // ヘッダ[04 - 07]　ファイルタイプの書き込み
        // 「rncb」を書き込み決め打
        int h_file_box_type_length = 4;
        byte[] buffer_box_type = new byte[h_file_box_type_length];
        // Same fixed "rncb" type tag at bytes 4-7.
        buffer_box_type[0] = (byte)'r';
        buffer_box_type[1] = (byte)'n';
        buffer_box_type[2] = (byte)'c';
        buffer_box_type[3] = (byte)'b';
        System.arraycopy(buffer_box_type,0,all_composed_buffer,current_buffer_copy_pos, h_file_box_type_length);
        current_buffer_copy_pos +=h_file_box_type_length;
        
        // ヘッダ[08 - 11] 画像の圧縮形式の書き込み 
        // 「jpeg」を書き込み決め打
        int h_file_codec_length = 4;
        byte[] buffer_file_codec = new byte[h_file_codec_length];
        // Same fixed "jpeg" label at bytes 8-11.
        buffer_file_codec[0] = (byte)'j';
        buffer_file_codec[1] = (byte)'p';
        buffer_file_codec[2] = (byte)'e';
        buffer_file_codec[3] = (byte)'g';
        System.arraycopy(buffer_file_codec,0,all_composed_buffer,current_buffer_copy_pos, h_file_codec_length);
        current_buffer_copy_pos +=h_file_codec_length;
        
        // ヘッダ[12 - 27] 画像の開始、終了時間の書き込み 
        // 0で決め打ち
        int h_frame_time_length = 16;
        // Same zero start and end times, filling bytes 12-27.
        byte[] buffer_frame_start_time = new byte[8];
        byte[] buffer_frame_end_time = new byte[8];
        for(int i= 0; i < 8; i ++){
        	buffer_frame_start_time[i] = 0;
        	buffer_frame_end_time[i] = 0;
        }
        System.arraycopy(buffer_frame_start_time,0,all_composed_buffer,current_buffer_copy_pos, h_frame_time_length/2);
        System.arraycopy(buffer_frame_end_time,0,all_composed_buffer,current_buffer_copy_pos+h_frame_time_length/2, h_frame_time_length/2);
        current_buffer_copy_pos +=h_frame_time_length;
        
        // ヘッダ[28]　全画像数(CHUNK数)の書き込み 
        int h_num_of_chunk_length = 1;
        byte[] buffer_num_of_chunk = new byte[h_num_of_chunk_length];
        // Byte 28, the chunk count, is zero.
        buffer_num_of_chunk[0] = 0;
        System.arraycopy(buffer_num_of_chunk,0,all_composed_buffer,current_buffer_copy_pos, h_num_of_chunk_length);
        current_buffer_copy_pos +=h_num_of_chunk_length;
        
        // ヘッダ[29]　displacement[Byte数]の有り無しの書き込み 
        int h_displacement_length = 1;
        byte[] buffer_displacement = new byte[h_displacement_length];
        // Byte 29, the displacement flag, is zero.
        buffer_displacement[0] = 0;
        System.arraycopy(buffer_displacement,0,all_composed_buffer,current_buffer_copy_pos, h_displacement_length);
        current_buffer_copy_pos +=h_displacement_length;

        // ヘッダ[30 - 31] Reservedデータ
        int h_displacement_reserved_length = 2;
        byte[] buffer_displacement_reserved = new byte[h_displacement_reserved_length];
        // Bytes 30-31 are reserved and zero.
        buffer_displacement_reserved[0] = 0;
        buffer_displacement_reserved[1] = 0;
        System.arraycopy(buffer_displacement_reserved,0,all_composed_buffer,current_buffer_copy_pos, h_displacement_reserved_length);
        current_buffer_copy_pos +=h_displacement_reserved_length;

        // ヘッダ[32 - 35]　Chunkへのoffset位置
        // ヘッダ直後の36を指定
        int h_offset_to_chunk_length = 4;
        byte[] buffer_offset_to_chunk = new byte[h_offset_to_chunk_length];
        buffer_offset_to_chunk[0] = 0;
        buffer_offset_to_chunk[1] = 0;
        buffer_offset_to_chunk[2] = 0;
        // Offset 36 points just past the header, matching the +36 used to size the buffer.
        buffer_offset_to_chunk[3] = 36;
        System.arraycopy(buffer_offset_to_chunk,0,all_composed_buffer,current_buffer_copy_pos, h_offset_to_chunk_length);
        current_buffer_copy_pos +=h_offset_to_chunk_length;
        
		//
        // Bodyの書き込み
        //
        System.arraycopy(in_file_byte_array,0,all_composed_buffer,current_buffer_copy_pos, in_file_length);
		
        //ファイル書き込み
 		FileOutputStream fos = new FileOutputStream(file_name +".rncb");
		try {
			// The whole blob is written in one call, and the finally block closes the stream even
			// if the write fails.
			fos.write(all_composed_buffer);
		} finally {
			fos.close();
		}
	}
}
