/*
 * Copies the audio track of a media file into a new MPEG-4 file, reading samples with
 * MediaExtractor and writing them with MediaMuxer, then reports the result through
 * SeparateCallback. separate scans the tracks, prepares the output file, reads a few samples to
 * measure the spacing between timestamps, and then copies every sample with timestamps rebuilt
 * from that spacing. It blocks the calling thread until the copy ends.
 */
package app.util

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer

object AudioSeparator {

    interface SeparateCallback {
        fun onResult(success: Boolean?)
    }

    /**
     * Runs synchronously on the calling thread; the callback gets true after muxing and false on
     * file errors or when the video has no audio track.
     */
    fun separate(mp4Path: String?, outPath: String?, callback: SeparateCallback?) {
        val file = File(mp4Path)
        val mediaExtractor = MediaExtractor()
        var audioTrack = 0

        // 设置源 mp4 文件
        try {
            // A failed open is only printed, and execution goes on to the track scan.
            mediaExtractor.setDataSource(file.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 读取 TrackCount
        val trackCount = mediaExtractor.trackCount
        var audioFormat: MediaFormat? = null
        for (i in 0 until trackCount) {
            val tempFormat = mediaExtractor.getTrackFormat(i)
            val itemMime = tempFormat.getString(MediaFormat.KEY_MIME)
            // There is no break, so the last track whose MIME type contains "audio" wins: with
            // video at 0 and audio at 1 and 2, track 2 is copied.
            if (itemMime.contains("audio")) {
                audioTrack = i
                audioFormat = tempFormat
            }
        }
        // No audio track, or a source that could not be read (no tracks): the callback gets false.
        if (audioFormat == null) {
            mediaExtractor.release()
            callback?.onResult(false)
            return
        }

        val audioFile = File(outPath)
        // An existing file is deleted here and created again by the check further down. A new path
        // gets its parent directories and an empty file.
        if (audioFile.exists()) {
            // 先删除再创建
            audioFile.delete()
        } else {
            audioFile.parentFile.mkdirs()
            audioFile.createNewFile()
        }

        try {
            // 读取帧之间最大的间隔，即缓冲大小，确保每一帧都可被完整的读
            val audioBufferSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            ByteBuffer.allocate(audioBufferSize)

            mediaExtractor.selectTrack(audioTrack)
            val audioMediaFormat = mediaExtractor.getTrackFormat(audioTrack)

            if (!audioFile.exists()) {
                if (!audioFile.parentFile.exists()) {
                    audioFile.parentFile.mkdirs()
                }

                if (!audioFile.createNewFile()) { //用于判断文件是否存在，若不存在，则新建
                    Log.e("Mp4Separater", "音频文件创建失败")
                }
            }

            //构造复用器，对分离出来的音视频进行合并
            val audioMuxer = MediaMuxer(outPath!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val writeAudioTrackIndex = audioMuxer.addTrack(audioMediaFormat)
            audioMuxer.start()
            val bufferSize = 500 * 1024
            val byteBuffer = ByteBuffer.allocate(bufferSize)

            val bufferInfo = MediaCodec.BufferInfo()

            // These reads only probe timestamps. A first sample with the sync flag is skipped, and
            // the gap between the next two sample times becomes the per-sample step.
            mediaExtractor.readSampleData(byteBuffer, 0)
            var firstAudioTime: Long = 0

            //如果第一个音频帧是关键帧，则需要将第二个音频帧的时间设置为第一个音频帧时间
            if (mediaExtractor.sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                mediaExtractor.advance()
            }
            mediaExtractor.readSampleData(byteBuffer, 0)
            firstAudioTime = mediaExtractor.sampleTime

            mediaExtractor.advance()
            mediaExtractor.readSampleData(byteBuffer, 0)
            val secondAudioTime = mediaExtractor.sampleTime

            // For sample times 23219 and 46439 us the step is 23220 us; abs keeps it non-negative
            // if the times come in reverse order.
            val audioStampTime = Math.abs(secondAudioTime - firstAudioTime)

            mediaExtractor.unselectTrack(audioTrack)
            mediaExtractor.selectTrack(audioTrack)
            while (true) {
                //通过while循环，拿到每一帧的时间戳和大小，当小于0的时候，则视频已读完
                var chunkSize = mediaExtractor.readSampleData(byteBuffer, 0)
                if (chunkSize < 0) {
                    //说明已全部读完
                    break
                }
                bufferInfo.size = chunkSize
                bufferInfo.flags = mediaExtractor.sampleFlags
                // Flags are taken before advance, because sampleFlags describes the sample that
                // was just read.
                mediaExtractor.advance()
                bufferInfo.offset = 0
                // presentationTimeUs starts at 0 in the new BufferInfo and grows by the step
                // before each write, so with a 23220 us step the samples get 23220, 46440, 69660
                // and so on, whatever their source times were.
                bufferInfo.presentationTimeUs += audioStampTime
                audioMuxer.writeSampleData(writeAudioTrackIndex, byteBuffer, bufferInfo)
            }

            //资源释放
            audioMuxer.stop()
            audioMuxer.release()
            mediaExtractor.release()
            Log.e("Mp4Separater", "提取成功")
            callback?.onResult(true)
        } catch (e: FileNotFoundException) {
            Log.e("Mp4Separater", "separate: 错误原因=$e")
            e.printStackTrace()
            callback?.onResult(false)
        } catch (e: IOException) {
            Log.e("Mp4Separater", "separate: 222错误原因=$e")
            e.printStackTrace()
            callback?.onResult(false)
        }

        mediaExtractor.release()
    }
}
