package CyvaRix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

// Writes a schema file (.rsd/.rsb) as the operations build it. A bare file name goes into the folder of the
// Location connection property; a path is used as given. The folder is created when missing.
public class SchemaWriter {
    // How an existing file is treated (the values of a file mode): fail, replace it, or add to it.
    public static final int CREATE_NEW = 1;
    public static final int CREATE = 2;
    public static final int APPEND = 6;

    private static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    // Writes the text in UTF-8, with a byte-order mark when bom is set; returns the file written.
    public static File write(FunctionArguments args, String text, String file, int mode, boolean bom)
            throws ConversionException {
        File target = new File(file);
        if (target.getParent() == null) {
            Connection2 connection = (Connection2) args.getObject("connection");
            String location = connection == null ? null : connection.get("Location");
            if (StringUtil.isEmpty(location)) {
                throw ExceptionWrapper.create(ErrorCategory.METADATA, "The Location connection property must be specified. The Location is the folder where schema files are created.");
            }
            target = new File(location, file);
        }
        OpenOption[] options;
        switch (mode) {
            case CREATE_NEW: options = new OpenOption[]{StandardOpenOption.CREATE_NEW}; break;
            case CREATE: options = new OpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING}; break;
            case APPEND: options = new OpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.APPEND}; break;
            default: throw new ConversionException("The file mode [" + mode + "] is not valid.");
        }
        Path path = target.toPath();
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            boolean empty = !Files.exists(path) || Files.size(path) == 0 || mode != APPEND;
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            byte[] data = body;
            if (bom && empty) {
                data = new byte[BOM.length + body.length];
                System.arraycopy(BOM, 0, data, 0, BOM.length);
                System.arraycopy(body, 0, data, BOM.length, body.length);
            }
            Files.write(path, data, options);
        } catch (IOException e) {
            throw new ConversionException("The schema file " + target.getPath() + " could not be written: " + StringUtil.describeError(e), e);
        }
        return target;
    }
}
