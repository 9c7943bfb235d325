package br.com.tortarex.app.util;

import br.com.tortarex.app.model.Dica;
import br.com.tortarex.app.model.Video;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues saves and deletes of models; execute() runs them in the order they were asked for and
 * empties the queue. Deletes go by server id, so they also remove the stored row of a copy
 * that came from the server.
 */
public class BatchDB {

	private final List<Runnable> operations = new ArrayList<>();

	public void save(final Model model) {
		operations.add(new Runnable() {
			@Override
			public void run() {
				model.save();
			}
		});
	}

	public void delete(final Video video) {
		operations.add(new Runnable() {
			@Override
			public void run() {
				video.deleteVideo();
			}
		});
	}

	public void delete(final Dica dica) {
		operations.add(new Runnable() {
			@Override
			public void run() {
				dica.deleteDica();
			}
		});
	}

	public void execute() {
		List<Runnable> pending = new ArrayList<>(operations);
		operations.clear();
		for (Runnable operation : pending) {
			operation.run();
		}
	}
}
