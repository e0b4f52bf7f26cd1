// Stand-in for the WildWatch server, which can't be had here: a small working replacement for runs
// and tests on this machine. One port serves the REST calls of ApiCall and the socket.io events of
// AddFragment. Sessions, alerts and photos live in memory and a temporary folder; areas, animals and
// scenarios come from metadata.json. Start: PORT=3999 node server.js (listens on 127.0.0.1).
const http = require('http');
const fs = require('fs');
const os = require('os');
const path = require('path');
const crypto = require('crypto');
const busboy = require('busboy');
const { Server } = require('socket.io');

const metadata = JSON.parse(fs.readFileSync(path.join(__dirname, 'metadata.json'), 'utf8'));
const photos = fs.mkdtempSync(path.join(os.tmpdir(), 'wildwatch-photos-'));
const RADIUS_KM = 50;
const sessions = new Map(); // token -> {username, userphone, privilage}
const alerts = new Map(); // id -> alert as the app reads it
let io;

function distanceKm(lat1, lng1, lat2, lng2) {
  const rad = (d) => (d * Math.PI) / 180;
  const a = Math.sin(rad(lat2 - lat1) / 2) ** 2
    + Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lng2 - lng1) / 2) ** 2;
  return 2 * 6371 * Math.asin(Math.sqrt(a));
}

function nearestArea(lat, lng) {
  return metadata.areas.reduce((best, area) =>
    (distanceKm(lat, lng, area.lat, area.lng) < distanceKm(lat, lng, best.lat, best.lng) ? area : best));
}

function message(alert) {
  return { id: alert._id, data: alert };
}

function readForm(req) {
  return new Promise((resolve) => {
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => resolve(Object.fromEntries(new URLSearchParams(body))));
  });
}

function readUpload(req) {
  return new Promise((resolve, reject) => {
    const fields = {};
    let file = null;
    const parser = busboy({ headers: req.headers });
    parser.on('field', (name, value) => { fields[name] = value; });
    parser.on('file', (name, stream) => {
      file = `${crypto.randomUUID()}.jpg`;
      stream.pipe(fs.createWriteStream(path.join(photos, file)));
    });
    parser.on('close', () => resolve({ fields, file }));
    parser.on('error', reject);
    req.pipe(parser);
  });
}

const routes = {
  'POST /login': async (req) => {
    const { username, userphone } = await readForm(req);
    if (!username || !userphone) return { status: false, message: 'Name and phone are required' };
    const token = crypto.randomBytes(16).toString('hex');
    const user = { username, userphone, privilage: 'user' };
    sessions.set(token, user);
    return { status: true, token, ...user };
  },
  'POST /logout': async (req) => {
    sessions.delete(req.headers.authorization);
    return { status: true };
  },
  'POST /alerts': async (req, user) => {
    if (!user) return { status: false, message: 'Not signed in' };
    const { lat, lng } = await readForm(req);
    const near = (a) => distanceKm(+lat, +lng, a.location.coordinates[1], a.location.coordinates[0]);
    const data = [...alerts.values()].filter((a) => near(a) <= RADIUS_KM).sort((a, b) => near(a) - near(b));
    return { status: true, data };
  },
  'GET /analytics': async () => {
    const all = [...alerts.values()];
    const solved = all.filter((a) => a.alertstate === '2').length;
    const perAnimal = new Map();
    all.forEach((a) => perAnimal.set(a.animal, (perAnimal.get(a.animal) || 0) + 1));
    const animalCount = [...perAnimal].map(([name, count]) => ({ animal_name: name, animal_record_count: count }));
    return { status: true, data: { totalCount: all.length, alertCount: { Solved: solved, Pending: all.length - solved }, animalCount } };
  },
  'POST /alert': async (req, user) => {
    if (!user) return { status: false, message: 'Not signed in' };
    const form = await readForm(req);
    const lat = +form.lat;
    const lng = +form.lng;
    if (!form.animal || !form.scenario || Number.isNaN(lat) || Number.isNaN(lng)) {
      return { status: false, message: 'Animal, scenario and location are required' };
    }
    const alert = {
      _id: crypto.randomUUID(),
      location: { type: 'Point', coordinates: [lng, lat] },
      address: form.address,
      area: nearestArea(lat, lng).name,
      animal: form.animal,
      animalId: form.animalId,
      username: form.username,
      userphone: form.userphone,
      scenario: form.scenario,
      datetime: new Date().toISOString(),
      alertstate: '0',
      images: [],
    };
    alerts.set(alert._id, alert);
    io.emit('new_alert', message(alert));
    return { status: true, id: alert._id };
  },
  'POST /upload': async (req, user) => {
    if (!user) return { status: false, message: 'Not signed in' };
    const { fields, file } = await readUpload(req);
    const alert = alerts.get(fields.id);
    if (!alert || !file) return { status: false, message: 'No such alert or no photo' };
    alert.images.push({ url: `http://${req.headers.host}/images/${file}` });
    io.emit('update_alert', message(alert));
    return { status: true };
  },
  // What the server's operators do: set an alert's state ("2" is solved), which tells every app.
  'POST /operator/state': async (req) => {
    const { id, alertstate } = await readForm(req);
    const alert = alerts.get(id);
    if (!alert || !alertstate) return { status: false, message: 'No such alert or no state' };
    alert.alertstate = alertstate;
    io.emit('update_alert', message(alert));
    return { status: true };
  },
};

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const image = url.pathname.match(/^\/images\/([\w-]+\.jpg)$/);
  if (req.method === 'GET' && image && fs.existsSync(path.join(photos, image[1]))) {
    res.writeHead(200, { 'Content-Type': 'image/jpeg' });
    fs.createReadStream(path.join(photos, image[1])).pipe(res);
    return;
  }
  const route = routes[`${req.method} ${url.pathname}`];
  if (!route) {
    res.writeHead(404, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify({ status: false, message: 'Not found' }));
    return;
  }
  let answer;
  try {
    answer = await route(req, sessions.get(req.headers.authorization));
  } catch (e) {
    answer = { status: false, message: e.message };
  }
  res.writeHead(200, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(answer));
}

const server = http.createServer(handle);
io = new Server(server, { allowEIO3: true });

io.on('connection', (socket) => {
  socket.emit('auth', { authentication: false, logout: false });
  socket.on('auth', (data) => {
    const live = sessions.has(data && data.token);
    socket.emit('auth', { authentication: live, logout: !live });
  });
  socket.on('mob-meta-data', (data) => {
    const area = nearestArea(+data.lat, +data.lng);
    socket.emit('mob-meta-data', {
      areaname: area.name,
      helpline: area.helpline,
      message: `You are in ${area.name}. Forest helpline: ${area.helpline}`,
      animals: metadata.animals,
      scenario: metadata.scenario,
    });
  });
});

server.listen(+(process.env.PORT || 3999), '127.0.0.1', () => {
  console.log(`WildWatch server stand-in on http://127.0.0.1:${server.address().port}/`);
});
