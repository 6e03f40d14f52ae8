package CyvaRix;

// How a connection is opened: the options of a client component's connection; nothing here fills it in.
public class ConnectionOptions {
}
