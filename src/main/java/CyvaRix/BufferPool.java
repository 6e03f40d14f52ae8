package CyvaRix;

import java.util.ArrayList;

// Scratch buffers of a client, dropped on reset.
public class BufferPool extends ArrayList<HexBuffer> {
}
