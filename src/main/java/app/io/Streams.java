/*
 * Static factory for Sink, Source and buffered wrappers over files, sockets and java.io streams.
 * Every method passes its arguments unchanged to StreamImpl or PlatformStreams and returns the
 * result, so null handling and failures are decided there. blackhole and the two buffer wrappers
 * go to PlatformStreams, and all others go to StreamImpl. No state is kept.
 */
package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class Streams{

	public static final Sink fileSink(File path) throws FileNotFoundException
	{
		return StreamImpl.fileSink(path);
	}

	public static final Sink blackhole()
	{
		return PlatformStreams.blackhole();
	}

	public static final BufferedSink sinkBuffer(Sink type)
	{
		return PlatformStreams.sinkBuffer(type);
	}

	public static final BufferedSource sourceBuffer(Source type)
	{
		return PlatformStreams.sourceBuffer(type);
	}

	/**
	 * Only forwards the error; the test applied to it is made in StreamImpl.
	 */
	public static final boolean isAssertionError(AssertionError err)
	{
		return StreamImpl.isAssertionError(err);
	}

	public static final Sink createFileSink(File file) throws FileNotFoundException
	{
		return StreamImpl.createFileSink(file);
	}

	public static final Sink fileSinkAppend(File file, boolean append) throws FileNotFoundException
	{
		return StreamImpl.fileSinkAppend(file, append);
	}

	public static final Sink outputStreamSink(OutputStream type)
	{
		return StreamImpl.outputStreamSink(type);
	}

	/**
	 * The IOException is raised by StreamImpl.socketSink and passes through unwrapped.
	 */
	public static final Sink socketSink(Socket socket) throws IOException
	{
		return StreamImpl.socketSink(socket);
	}

	/**
	 * append, defaultsMask and marker reach StreamImpl untouched.
	 */
	public static Sink fileSinkAppendDefaults(File file, boolean append, int defaultsMask, Object marker) throws FileNotFoundException
	{
		return StreamImpl.fileSinkAppendDefaults(file, append, defaultsMask, marker);
	}

	public static final Source fileSource(File file)
	{
		return StreamImpl.fileSource(file);
	}

	public static final Source inputStreamSource(InputStream type)
	{
		return StreamImpl.inputStreamSource(type);
	}

	public static final Source socketSource(Socket socket) throws IOException
	{
		return StreamImpl.socketSource(socket);
	}
}
