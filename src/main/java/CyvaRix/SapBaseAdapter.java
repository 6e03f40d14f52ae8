package CyvaRix;

class SapBaseAdapter extends AdapterBase {
}
