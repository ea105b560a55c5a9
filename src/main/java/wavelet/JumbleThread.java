/*
 * Refills JumbleStream's playback buffers in the background: whenever bfm hands out a writable
 * buffer, it builds a fresh random jumble in the matching vtree row, inverts it, writes the bytes
 * into that buffer in place and marks it full.
 */
package wavelet;

public class JumbleThread extends Thread {

    private Jumble jumble;
    public double [] imtree = null;
    private JumbleStream jumbleStream;
    int buffer;

    
    public JumbleThread(Jumble j, JumbleStream jStream) {
        jumble = j;
        jumbleStream = jStream;
    }
    

    public void run() {
        // this thread just hangs around forever
        // and replenishes the buffers
        while(true){
            // wait for a buffer to be available
            buffer = jumbleStream.bfm.obtainAnyWriteBuffer();
            // A return of 2 refills both buffers, 0 then 1; this needs two vtree rows, which
            // JumbleStream requests from jumbleTree.
            if((buffer == 0) || (buffer == 2)){
                System.out.println("Thread: fill buffer 0 ");
                jumble.buildTree(0, jumble.vtree);
                imtree = jumble.inverseJ(jumble.vtree[0]);
                jumbleStream.wTree.getByteData(imtree, jumbleStream.byteArray[0]);
                System.out.println("Thread: constructed 0 ");
                jumbleStream.bfm.setBufFull(0);
                
                
            }
            if((buffer == 1) || (buffer == 2)){
                System.out.println("Thread: fill buffer 1 ");
                jumble.buildTree(1, jumble.vtree);
                imtree = jumble.inverseJ(jumble.vtree[1]);
                jumbleStream.wTree.getByteData(imtree, jumbleStream.byteArray[1]);
                System.out.println("Thread: constructed 1 ");
                jumbleStream.bfm.setBufFull(1);
            }
        }
        
    }

}
