package app.cep;

import app.opcode.Opcode;

/**
 * Changes the state of a socket; the operands hold the socket id and the requested state.
 */
class SetSocketStateHandler extends Operation {
    SetSocketStateHandler() {
        super(Opcode.SET_SOCKET_STATE);
    }

    @Override
    void execute(Interpreter interpreter, CostAccumulator cost) {
        final long[] values = this.longs(interpreter, 0);
        final int socket = (int) values[0];
        // States 1 and 3 activate the socket and 2 deactivates it; any other value is ignored.
        switch((int) values[1]) {
            case 0x1:
            case 0x3:
                interpreter.memory.activateSocket(socket);
                return;
            case 0x2:
                interpreter.memory.closeSession(socket);
        }
    }
}
