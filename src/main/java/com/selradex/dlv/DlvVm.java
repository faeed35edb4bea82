/*
 * Connects a Netty channel to a DlvCommandProcessor in both directions. Outgoing buffers go
 * through a sender lambda that writes them while the channel is active and otherwise releases them
 * and returns false. Incoming bytes pass through ReplyReader, which joins them into lines and
 * hands each non-blank line to processReply. When the channel goes inactive, the processor is told
 * it is closed.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvRequest;
import com.intellij.openapi.diagnostic.Logger;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.DebugEventListener;
import org.jetbrains.debugger.SuspendContextManager;
import org.jetbrains.debugger.Vm;

/**
 * The connection to a Delve server: requests go out on the channel, and the replies that come in,
 * one JSON object a line, are handed to the command processor.
 */
public class DlvVm implements Vm {
  public static final Logger LOG = Logger.getInstance(DlvVm.class);

  @NotNull private final DebugEventListener myDebugEventListener;
  @NotNull private final Channel myChannel;
  @NotNull private final DlvDisconnectOption myDisconnectOption;
  @NotNull private final DlvCommandProcessor myCommandProcessor;

  public DlvVm(@NotNull DebugEventListener debugEventListener, @NotNull Channel channel, @NotNull DlvDisconnectOption disconnectOption) {
    myDebugEventListener = debugEventListener;
    myChannel = channel;
    myDisconnectOption = disconnectOption;
    // writeAndFlush hands the buffer to Netty; when the channel is inactive nothing takes it, so
    // it is released here to avoid leaking it.
    myCommandProcessor = new DlvCommandProcessor(buffer -> {
      if (!channel.isActive()) {
        buffer.release();
        return false;
      }
      channel.writeAndFlush(buffer);
      return true;
    });
    // Added last, so it receives the bytes after any handlers already in the pipeline.
    channel.pipeline().addLast(new ReplyReader(myCommandProcessor));
  }

  @NotNull
  public DlvCommandProcessor getCommandProcessor() {
    return myCommandProcessor;
  }

  /** Pausing halts the program; the command it was running then answers with the stopped state. */
  @NotNull
  @Override
  public SuspendContextManager getSuspendContextManager() {
    return () -> myCommandProcessor.send(new DlvRequest.Command("halt"));
  }

  @NotNull
  public DlvDisconnectOption getDisconnectOption() {
    return myDisconnectOption;
  }

  @NotNull
  public DebugEventListener getDebugListener() {
    return myDebugEventListener;
  }

  @NotNull
  public Channel getChannel() {
    return myChannel;
  }

  /** Splits what the server sends into lines, each a JSON-RPC reply. */
  private static final class ReplyReader extends ChannelInboundHandlerAdapter {
    private final DlvCommandProcessor myProcessor;
    /**
     * Holds the bytes of a line not yet ended, so a line split across two reads is joined; keeping
     * bytes rather than text means a UTF-8 character split between buffers still decodes whole.
     */
    private final ByteArrayOutputStream myLine = new ByteArrayOutputStream();

    ReplyReader(@NotNull DlvCommandProcessor processor) {
      myProcessor = processor;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
      // Anything other than a ByteBuf passes on unchanged to the next handler.
      if (!(msg instanceof ByteBuf buffer)) {
        ctx.fireChannelRead(msg);
        return;
      }
      try {
        while (buffer.isReadable()) {
          byte b = buffer.readByte();
          if (b == '\n') {
            // Trimming drops a trailing carriage return and spaces, and the line is then skipped
            // if nothing is left.
            String line = myLine.toString(StandardCharsets.UTF_8).trim();
            myLine.reset();
            // A line the processor doesn't accept is only logged at debug level and otherwise
            // ignored.
            if (!line.isEmpty() && !myProcessor.processReply(line)) {
              LOG.debug("Unexpected message from the debugger: " + line);
            }
          }
          else {
            myLine.write(b);
          }
        }
      }
      finally {
        // This handler consumes the buffer rather than passing it on, so it releases it, in
        // finally so that happens even if processReply throws.
        buffer.release();
      }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
      // Null means no error cause; bytes still waiting in myLine without a newline are never
      // processed.
      myProcessor.closed(null);
      ctx.fireChannelInactive();
    }
  }
}
