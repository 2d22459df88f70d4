// Stand-in for MongoDB's mongod (which can't be installed here): serves the MongoDB wire protocol
// with de.bwaldvogel's mongo-java-server, data in memory, on 127.0.0.1 and the port given by
// --port, until the process is killed. --dbpath is accepted and not used.
package mongod;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class Mongod {

	public static void main(String[] args) throws Exception {
		int port = 27017;
		// Unlike mongod, unknown options pass without error.
		for (int i = 0; i + 1 < args.length; i++) {
			if ("--port".equals(args[i])) {
				port = Integer.parseInt(args[i + 1]);
			}
		}
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		System.out.println("mongod stand-in listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
