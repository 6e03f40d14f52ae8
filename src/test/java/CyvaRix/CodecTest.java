package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

// The codecs of the bundled components: text encodings, compression, 7-Zip coders, HTTP/2 headers.
class CodecTest {
    private static final byte[] TEXT = "Hello, SAP! Hello, SAP! Hello, SAP! äöü".getBytes(StandardCharsets.UTF_8);

    @Test
    void base64UrlAndHexRoundTrips() {
        byte[] data = {(byte) 0xfb, (byte) 0xff, 0x3e, 0x00, 0x41};
        HexBuffer out = new HexBuffer();
        CodecUtil.encodeBase64Url(data, 0, data.length, out); // base64url, no padding
        assertEquals("-_8-AEE", out.getString());
        HexBuffer back = new HexBuffer();
        CodecUtil.decodeBase64Url(out.getString(), back);
        assertArrayEquals(data, back.getBytes());
        assertThrows(ServiceException.class, () -> CodecUtil.decodeBase64Url("ab+/", new HexBuffer()));

        byte[] hex = CodecUtil.encodeBytes(2, data, 0, data.length); // format 2 is hex, encoded
        assertEquals("FBFF3E0041", new String(hex, StandardCharsets.US_ASCII));
        assertArrayEquals(data, CodecUtil.decodeBytes(2, hex, 0, hex.length));
        HexBuffer fromHex = new HexBuffer();
        CodecUtil.decodeHex("fbff3e0041", fromHex);
        assertArrayEquals(data, fromHex.getBytes());
    }

    @Test
    void gzipFromStreamCodecAndBack() throws Exception {
        List<String> events = new ArrayList<>();
        CodecListener listener = new CodecListener() {
            public void onEncoded(byte[] d) { events.add("encoded"); }
            public void onDecoded(byte[] d) { events.add("decoded"); }
            public void onStatus(int code, String text) { }
        };
        StreamCodec codec = new StreamCodec(listener, null);
        codec.setMode(StreamCodec.MODE_GZIP);
        codec.setInput(TEXT);
        codec.compress();
        byte[] gz = codec.getOutput();
        assertArrayEquals(TEXT, new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
        assertEquals(List.of("encoded"), events);

        ByteArrayOutputStream jdk = new ByteArrayOutputStream();
        try (GZIPOutputStream g = new GZIPOutputStream(jdk)) {
            g.write(TEXT);
        }
        StreamCodec reader = new StreamCodec(listener, null);
        reader.setMode(StreamCodec.MODE_GZIP);
        reader.setInput(jdk.toByteArray());
        reader.decompress();
        assertArrayEquals(TEXT, reader.getOutput());
        assertEquals("decoded", events.get(events.size() - 1));

        byte[] badCrc = jdk.toByteArray();
        badCrc[badCrc.length - 6] ^= 0x55;
        StreamCodec strict = new StreamCodec(null, null);
        strict.setMode(StreamCodec.MODE_GZIP);
        strict.setInput(badCrc);
        assertThrows(ServiceException.class, strict::decompress);
        byte[] badHeader = jdk.toByteArray();
        badHeader[2] = 7;
        StreamCodec header = new StreamCodec(null, null);
        header.setMode(StreamCodec.MODE_GZIP);
        header.setInput(badHeader);
        assertThrows(ServiceException.class, header::decompress);

        StreamCodec zlib = new StreamCodec(null, null);
        zlib.setMode(StreamCodec.MODE_ZLIB);
        zlib.setInput(TEXT);
        zlib.compress();
        Inflater inflater = new Inflater();
        inflater.setInput(zlib.getOutput());
        byte[] out = new byte[200];
        assertEquals(TEXT.length, inflater.inflate(out));
        assertTrue(inflater.finished());
    }

    @Test
    void contentDecoderTakesChunks() throws Exception {
        ByteArrayOutputStream jdk = new ByteArrayOutputStream();
        try (GZIPOutputStream g = new GZIPOutputStream(jdk)) {
            g.write(TEXT);
        }
        byte[] gz = jdk.toByteArray();
        ContentDecoder decoder = new ContentDecoder();
        decoder.setEncoding("gzip");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        assertFalse(decoder.decodeChunk(gz, 0, 6)); // header not complete yet
        assertTrue(decoder.decodeChunk(gz, 6, 14));
        plain.write(decoder.getData(), 0, decoder.getLength());
        assertTrue(decoder.decodeChunk(gz, 20, gz.length - 20)); // ends with the 8-byte trailer
        plain.write(decoder.getData(), 0, decoder.getLength());
        assertArrayEquals(TEXT, plain.toByteArray());
        InflaterStream raw = new InflaterStream(new ByteArrayInputStream(gz, 10, gz.length - 10)); // the deflate data
        assertEquals(TEXT[0], raw.read());
        assertEquals(0, assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> raw.read(new byte[1], 0, 0)));

        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(zlib)) {
            d.write(TEXT);
        }
        byte[] z = zlib.toByteArray();
        ContentDecoder deflate = new ContentDecoder();
        deflate.setEncoding("deflate");
        assertTrue(deflate.decodeChunk(z, 0, 10));
        plain.reset();
        plain.write(deflate.getData(), 0, deflate.getLength());
        assertTrue(deflate.decodeChunk(z, 10, z.length - 10)); // ends with the Adler-32 trailer
        plain.write(deflate.getData(), 0, deflate.getLength());
        assertArrayEquals(TEXT, plain.toByteArray());
    }

    @Test
    void zlibSyncFlushMarker() throws Exception {
        ZlibCodec codec = new ZlibCodec();
        byte[] part = codec.compress(TEXT, 0, TEXT.length, false);
        assertArrayEquals(new byte[] {0, 0, (byte) 0xff, (byte) 0xff}, java.util.Arrays.copyOfRange(part, part.length - 4, part.length));
        byte[] stripped = ZlibCodec.stripSyncMarker(part);
        assertEquals(part.length - 4, stripped.length);
        byte[] restored = ZlibCodec.appendSyncMarker(stripped);
        Inflater inflater = new Inflater(true);
        inflater.setInput(restored);
        byte[] out = new byte[200];
        assertEquals(TEXT.length, inflater.inflate(out));
    }

    @Test
    void sapRecordsHaveTheRecordLength() throws Exception {
        List<Integer> records = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SapRecordOutputStream stream = new SapRecordOutputStream(out, 4, (rec, start, len) -> records.add(len));
        stream.write("0123456789".getBytes(StandardCharsets.US_ASCII), 0, 10);
        assertEquals(List.of(4, 4), records);
        stream.close();
        assertEquals(List.of(4, 4, 2), records);
        assertEquals("0123456789", out.toString(StandardCharsets.US_ASCII));
    }

    private static byte[] runCoder(CoderBase coder, byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        coder.setEncoderProperty(0, new CoderInput(new ByteArrayInputStream(in)));
        coder.setDecoderProperty(0, new CoderOutput(out, -1));
        coder.execute();
        return out.toByteArray();
    }

    @Test
    void sevenZipCodersRoundTrip() {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7 * 31);
        }
        for (long id : new long[] {0x030101L, 0x21L, 0x040202L, 0x040108L, 0x03L}) {
            CoderBase encoder = CoderBase.createCoder(VersionInfo.forMethod(id), true);
            byte[] packed = runCoder(encoder, data);
            CoderBase decoder = CoderBase.createCoder(encoder.getMethod(), false);
            assertArrayEquals(data, runCoder(decoder, packed), CoderMethodNames.nameOf(id));
            if (id != 0x03L) {
                assertTrue(packed.length < data.length / 4, CoderMethodNames.nameOf(id));
            }
        }
        assertNull(CoderBase.createCoder(VersionInfo.forMethod(0x12345L), true));
    }

    @Test
    void lzmaWithoutEndMarkerEndsAtTheExpectedSize() throws Exception {
        for (boolean endMarker : new boolean[] {false, true}) { // as SevenZOutputFile and 7-Zip write it, and as LzmaCoder
            LZMA2Options options = new LZMA2Options();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            LZMAOutputStream lzma = new LZMAOutputStream(packed, options, endMarker);
            lzma.write(TEXT);
            lzma.close();
            int dict = options.getDictSize();
            VersionInfo method = VersionInfo.forMethod(0x030101L);
            method.payload = new byte[] {(byte) lzma.getProps(), (byte) dict, (byte) (dict >> 8), (byte) (dict >> 16), (byte) (dict >> 24)};
            CoderBase decoder = CoderBase.createCoder(method, false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            decoder.setEncoderProperty(0, new CoderInput(new ByteArrayInputStream(packed.toByteArray())));
            decoder.setDecoderProperty(0, new CoderOutput(out, TEXT.length)); // the folder's unpack size
            decoder.execute();
            assertArrayEquals(TEXT, out.toByteArray());
        }
    }

    @Test
    void headersFrameWithHuffmanRoundTrip() {
        assertEquals("f1e3c2e5f23a6ba0ab90f4ff", HexFormat.of().formatHex(HpackCodec.encode("www.example.com")));
        assertEquals("www.example.com", HpackCodec.decode(HexFormat.of().parseHex("f1e3c2e5f23a6ba0ab90f4ff")));

        Http2Connection sender = new Http2Connection();
        sender.getSession().setSensitiveHeaders("authorization");
        Vector<HeaderField> headers = new Vector<>();
        headers.add(new HeaderField(":method", "GET"));
        headers.add(new HeaderField(":path", "/sap/bc/srt/rfc?sap-client=001"));
        headers.add(new HeaderField("authorization", "Basic REVWRUxPUEVSOkRvd24xb2Fk"));
        headers.add(new HeaderField("x-sap-trace", "äöü on"));
        sender.pendingHeaders = headers;
        HeadersFrame frame = new HeadersFrame(sender);
        frame.setFlags(0x20); // with priority
        byte[] wire = frame.serialize();
        assertEquals(wire.length - 9, ((wire[0] & 0xFF) << 16) | ((wire[1] & 0xFF) << 8) | (wire[2] & 0xFF));
        assertEquals(1, wire[3]);
        assertEquals(0x21, wire[4]); // priority and END_STREAM

        Http2Connection receiver = new Http2Connection();
        HeadersFrame parsed = new HeadersFrame(receiver);
        parsed.parse(wire);
        assertTrue(parsed.isEndStreamSet());
        assertHeaders(headers, parsed.getHeaders());
        // the literal headers went to both dynamic tables, except the never-indexed one
        assertEquals(-1, receiver.getSession().getDecoderTable().indexOf(headers.get(2)));
        assertEquals(62, receiver.getSession().getDecoderTable().indexOfName("x-sap-trace"));

        // a second frame sends the same headers as indexes; a table size update 0x3F.. comes first
        byte[] again = new HeadersFrame(sender).serialize();
        assertTrue(again.length < wire.length);
        byte[] payload = java.util.Arrays.copyOfRange(again, 9, again.length);
        byte[] withUpdate = new byte[payload.length + 3];
        withUpdate[0] = 0x3F;
        withUpdate[1] = (byte) 0xE1;
        withUpdate[2] = 0x1F; // 4096
        System.arraycopy(payload, 0, withUpdate, 3, payload.length);
        assertHeaders(headers, HeadersFrame.decodeHeaders(withUpdate, 0, withUpdate.length, receiver));
        assertEquals(4096, receiver.getSession().getHeaderTableSize());

        // padding: the same header block in a PADDED frame with 3 bytes of padding
        Http2Connection plainSender = new Http2Connection();
        plainSender.pendingHeaders = headers;
        byte[] plainFrame = new HeadersFrame(plainSender).serialize();
        byte[] block = java.util.Arrays.copyOfRange(plainFrame, 9, plainFrame.length);
        byte[] padded = new byte[9 + 1 + block.length + 3];
        padded[2] = (byte) (1 + block.length + 3);
        padded[3] = 1;
        padded[4] = 0x8 | 0x4;
        padded[9] = 3;
        System.arraycopy(block, 0, padded, 10, block.length);
        HeadersFrame p = new HeadersFrame(new Http2Connection());
        p.parse(padded);
        assertHeaders(headers, p.getHeaders());
    }

    private static void assertHeaders(Vector<HeaderField> expected, Vector<?> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getName(), ((HeaderField) actual.get(i)).getName());
            assertEquals(expected.get(i).getValue(), ((HeaderField) actual.get(i)).getValue());
        }
    }

    @Test
    void multipartSplitAtBoundaries() throws Exception {
        String body = "preamble\r\n--XyZ\r\nContent-Type: text/plain\r\n\r\npart one\r\n--XyZ\r\n\r\npart two\r\n--XyZ--\r\n";
        BoundaryInputStream in = new BoundaryInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)),
                "\r\n--XyZ".getBytes(StandardCharsets.US_ASCII));
        assertEquals("preamble", in.readString(StandardCharsets.UTF_8));
        assertEquals("\r\nContent-Type: text/plain\r\n\r\npart one", in.readString(StandardCharsets.UTF_8));
        assertEquals("\r\n\r\npart two", new String(in.readBytes(), StandardCharsets.UTF_8));
        assertFalse(in.skipToBoundary()); // "--" and the end
    }

    @Test
    void multipartReadByteByByte() throws Exception {
        String body = "preamble\r\n--XyZ\r\npart one\r\n--XyZ--\r\n";
        BoundaryInputStream in = new BoundaryInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)),
                "\r\n--XyZ".getBytes(StandardCharsets.US_ASCII));
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c == -2) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append((char) c);
            }
        }
        parts.add(part.toString());
        assertEquals(List.of("preamble", "\r\npart one", "--\r\n"), parts);
    }

    @Test
    void imapTokens() {
        ByteTokenParser p = new ByteTokenParser("  {5}\r\nhello (a \"b)\" {3}\r\nxyz) \"q\\\"x\" last".getBytes(StandardCharsets.US_ASCII));
        assertEquals("hello", new String(p.read(), StandardCharsets.US_ASCII));
        assertEquals("(a \"b)\" {3}\r\nxyz)", new String(p.read(), StandardCharsets.US_ASCII));
        assertEquals("q\"x", new String(p.read(), StandardCharsets.US_ASCII));
        assertEquals("last", new String(p.read(), StandardCharsets.US_ASCII));
    }

    @Test
    void cmsCompressedDataThroughCompressedContent() throws Exception {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(TEXT);
        deflater.finish();
        byte[] buf = new byte[200];
        byte[] zlib = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        byte[] part1 = java.util.Arrays.copyOf(zlib, 20);
        byte[] part2 = java.util.Arrays.copyOfRange(zlib, 20, zlib.length);
        ProtoWriter octets = new ProtoWriter();
        octets.begin(0x24);
        octets.write(0x04, part1);
        octets.write(0x04, part2);
        octets.end();
        ByteArrayOutputStream indefinite = new ByteArrayOutputStream();
        indefinite.write(new byte[] {0x24, (byte) 0x80, 0x04, 20});
        indefinite.write(part1);
        indefinite.write(new byte[] {0x04, (byte) part2.length});
        indefinite.write(part2);
        indefinite.write(new byte[] {0, 0});

        for (byte[] eContent : new byte[][] {octets.toByteArray(), indefinite.toByteArray()}) {
            ProtoWriter w = new ProtoWriter(); // ContentInfo { id-ct-compressedData, [0] CompressedData }
            w.begin(0x30);
            w.writeObjectIdentifier(0x06, "1.2.840.113549.1.9.16.1.9");
            w.begin(0xA0);
            w.begin(0x30);
            w.write(0x02, new byte[] {0});
            w.begin(0x30);
            w.writeObjectIdentifier(0x06, "1.2.840.113549.1.9.16.3.8");
            w.end();
            w.begin(0x30);
            w.writeObjectIdentifier(0x06, "1.2.840.113549.1.7.1");
            w.begin(0xA0);
            w.writeRaw(eContent);
            w.end();
            w.end();
            w.end();
            w.end();
            w.end();
            byte[] cms = w.toByteArray();

            ProtoReader r = new ProtoReader(cms);
            r.enter(0x30);
            assertEquals("1.2.840.113549.1.9.16.1.9", r.readObjectIdentifier());
            r.enter(0xA0);
            r.enter(0x30);
            assertEquals(0, r.readInt());
            r.readElement();
            r.enter(0x30);
            assertEquals("1.2.840.113549.1.7.1", r.readObjectIdentifier());
            r.enter(0xA0);
            HexBuffer sink = new HexBuffer();
            CompressedContent content = new CompressedContent(sink);
            int next = content.decode(java.util.Arrays.copyOf(cms, r.getPosition() + 30), r.getPosition());
            assertFalse(content.complete);
            assertEquals(20, sink.length());
            next = content.decode(cms, next);
            assertTrue(content.complete);
            Inflater inflater = new Inflater();
            inflater.setInput(sink.getBytes());
            byte[] out = new byte[200];
            assertEquals(TEXT.length, inflater.inflate(out));

            CompositeCodec info = new CompositeCodec();
            assertEquals(cms.length, info.decode(cms, 0));
            assertTrue(info.complete);
        }
    }

    @Test
    void generalNamesByTheirRfcTags() {
        ProtoWriter w = new ProtoWriter();
        w.begin(0xA0); // fullName [0] of a DistributionPointName
        w.write(0x82, "sap.example.com".getBytes(StandardCharsets.US_ASCII));
        w.write(0x87, new byte[] {10, 0, 0, 1});
        w.begin(0xA4); // directoryName [4]
        w.begin(0x30);
        w.end();
        w.end();
        w.end();
        AttributeHolder holder = new AttributeHolder();
        holder.parse(new ProtoReader(w.toByteArray()));
        assertEquals(3, holder.normal.size());
        assertEquals("sap.example.com", holder.normal.get(0).dnsName);
        assertEquals("10.0.0.1", holder.normal.get(1).ipAddress);
        assertNotNull(holder.normal.get(2).directoryName);
        assertNull(holder.normal.get(2).ediPartyName);

        ProtoWriter again = new ProtoWriter();
        GeneralName.encodeSequence(holder.normal, 0xA0, again);
        assertArrayEquals(w.toByteArray(), again.toByteArray());
    }
}
